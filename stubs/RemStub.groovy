/*
 * Stand-in for the outside servers that the marketplace talks to, for the tests and the start
 * command, on this machine only:
 * - a REM2 content repository under /rem2/cms: POST of a node XML stores it as the child named by
 *   its name attribute (201), GET reads a node with its properties and children (200, or 404),
 *   DELETE removes it and all below it (204, or 404);
 * - /rem2/search/rem.rss?where=[prop] LIKE "pattern" (or parent.[prop]): RSS of the stored
 *   rem:marketplace nodes;
 * - /rem/search/rem.rss?q=&m=: RSS of the entries seeded from rem-seed.txt, q being 'type:X' or
 *   text in the title or description, m the most entries;
 * - an HTTP proxy: a request line that carries an absolute URL is answered as the same path.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import groovy.xml.MarkupBuilder

class RemStub {

    static final String kRemNamespace = 'http://www.wiredwidgets.org/rem'
    static final String kCmsPath = '/rem2/cms'
    static final List kSeedFields = ['uri', 'type', 'behavior', 'popularity', 'content-url', 'title', 'description', 'author', 'pubDate']

    /** the stored REM2 nodes by their path below /rem2/cms */
    Map<String, Node> nodes = [:]
    List<Map> seed
    HttpServer server

    /** a setting from stubs.properties, or the system property of the same name */
    static int setting(String name) {
        Properties settings = new Properties()
        RemStub.getResourceAsStream('/stubs.properties').withStream { settings.load(it) }
        (System.getProperty(name) ?: settings.getProperty(name)) as int
    }

    static void main(String[] args) {
        println "REM stand-in at http://localhost:${new RemStub().start(setting('rem.port')).port}"
    }

    RemStub start(int port) {
        seed = RemStub.getResource('/rem-seed.txt').readLines('UTF-8').findAll { it && !it.startsWith('#') }.collect {
            [kSeedFields, it.split(/\|/) as List].transpose().collectEntries()
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, port), 0)
        server.createContext(kCmsPath) { cms(it) }
        server.createContext('/rem2/search/rem.rss') { rem2Search(it) }
        server.createContext('/rem/search/rem.rss') { remSearch(it) }
        server.start()
        this
    }

    int getPort() {
        server.address.port
    }

    void stop() {
        server.stop(0)
    }

    private cms(HttpExchange ex) {
        String path = ex.requestURI.path.substring(kCmsPath.size()).replaceAll('/+$', '') ?: '/'
        switch (ex.requestMethod) {
            case 'POST':
                Node posted = new XmlParser(false, false).parse(ex.requestBody)
                String childPath = (path == '/' ? '' : path) + '/' + posted.@name
                nodes[childPath] = posted
                return reply(ex, 201, 'text/plain', "created ${childPath}\n")
            case 'GET':
                Node node = nodes[path]
                if (node == null)
                    return reply(ex, 404, 'text/plain', "no node at ${path}\n")
                def writer = new StringWriter()
                def xml = new MarkupBuilder(writer)
                xml.node(node.attributes() + [path: path]) {
                    node.children().each { copy(xml, it) }
                    nodes.findAll { parentOf(it.key) == path }.each { childPath, child ->
                        xml.node(child.attributes().findAll { it.key != 'xmlns' } + [path: childPath])
                    }
                }
                return reply(ex, 200, 'application/xml', writer.toString())
            case 'DELETE':
                if (!nodes.containsKey(path))
                    return reply(ex, 404, 'text/plain', "no node at ${path}\n")
                nodes.keySet().removeAll { it == path || it.startsWith(path + '/') }
                return reply(ex, 204, null, null)
            default:
                reply(ex, 405, 'text/plain', "${ex.requestMethod} not allowed\n")
        }
    }

    private void rem2Search(HttpExchange ex) {
        def where = (query(ex).where ?: '') =~ /(parent\.)?\[(.+?)\]\s+LIKE\s+"(.*)"/
        List items = nodes.findAll { path, node ->
            if (node.@type != 'rem:marketplace')
                return false
            if (!where)
                return true
            Node subject = where[0][1] ? nodes[parentOf(path)] : node
            String value = subject ? property(subject, where[0][2]) ?: subject.@name : ''
            value ==~ where[0][3].split('%', -1).collect { java.util.regex.Pattern.quote(it) }.join('.*')
        }.collect { path, node ->
            [title: property(node, 'rem:name'), link: base(ex) + kCmsPath + path, description: property(node, 'rem:description'),
             markup: [type: property(node, 'rem:type'), behavior: property(node, 'rem:behavior'), uri: path]]
        }
        reply(ex, 200, 'application/rss+xml', rss(ex, 'REM2 search', items))
    }

    private void remSearch(HttpExchange ex) {
        Map params = query(ex)
        String text = params.q?.toLowerCase()
        List found = seed.findAll { e ->
            !text || (text.startsWith('type:') ? e.type == text.substring(5)
                    : e.title.toLowerCase().contains(text) || e.description.toLowerCase().contains(text))
        }
        if (params.m)
            found = found.take(params.m as int)
        List items = found.collect { e ->
            e.subMap(['title', 'author', 'description', 'pubDate']) + [link: base(ex) + '/rem/cms' + e.uri,
                    markup: e.subMap(['type', 'behavior', 'popularity', 'content-url', 'uri'])]
        }
        reply(ex, 200, 'application/rss+xml', rss(ex, 'REM search', items))
    }

    private static String rss(HttpExchange ex, String title, List items) {
        def writer = new StringWriter()
        def xml = new MarkupBuilder(writer)
        xml.rss(version: '2.0', 'xmlns:rem': kRemNamespace) {
            xml.channel {
                xml.title(title)
                xml.link(base(ex) + ex.requestURI.path)
                xml.description(title)
                items.each { Map i ->
                    xml.item {
                        ['title', 'link', 'author', 'description', 'pubDate'].each { if (i[it] != null) xml."${it}"(i[it]) }
                        i.markup.each { k, v -> if (v != null) xml."rem:${k}"(v) }
                    }
                }
            }
        }
        writer.toString()
    }

    private static void copy(MarkupBuilder xml, child) {
        if (child instanceof Node)
            xml."${child.name()}"(child.attributes()) { child.children().each { copy(xml, it) } }
        else
            xml.mkp.yield(child)
    }

    private static String property(Node node, String name) {
        node.children().find { it instanceof Node && it.name() == 'property' && it.@name == name }?.@value
    }

    private static String parentOf(String path) {
        path == '/' ? null : path.substring(0, path.lastIndexOf('/')) ?: '/'
    }

    /** the scheme, host and port that the client asked for, directly or through a proxy */
    private static String base(HttpExchange ex) {
        URI uri = ex.requestURI.host ? ex.requestURI : new URI("http://${ex.requestHeaders.getFirst('Host')}")
        "http://${uri.host}:${uri.port < 0 ? 80 : uri.port}"
    }

    private static Map query(HttpExchange ex) {
        (ex.requestURI.rawQuery?.split('&') ?: []).collectEntries {
            def kv = it.split('=', 2).collect { URLDecoder.decode(it, 'UTF-8') }
            [kv[0], kv.size() > 1 ? kv[1] : '']
        }
    }

    static void reply(HttpExchange ex, int status, String contentType, String body) {
        byte[] bytes = body?.getBytes('UTF-8')
        if (contentType)
            ex.responseHeaders.set('Content-Type', contentType + ';charset=UTF-8')
        ex.sendResponseHeaders(status, bytes ? bytes.length : -1)
        if (bytes)
            ex.responseBody.write(bytes)
        ex.close()
    }
}
