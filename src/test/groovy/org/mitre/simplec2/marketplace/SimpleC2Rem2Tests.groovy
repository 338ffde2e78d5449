/*
 * Integration tests that talk over HTTP to a live Rem2 server at default_server. One test reads a
 * search RSS feed with ROME. The others create, read, update, re-read, delete and re-read one
 * marketplace node, "junitTest1" under "/simplec2", through the CMS REST path using RESTClient.
 * The tests share no state in memory; each builds its own client. The later REST tests rely on
 * what earlier ones left on the server, so they need to run in the order create, read, update,
 * read, delete, read.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedInput
import grails.test.GrailsUnitTestCase
import groovy.xml.StreamingMarkupBuilder
import groovy.xml.XmlUtil
import groovyx.net.http.ContentType
import groovyx.net.http.RESTClient
import org.mitre.simplec2.marketplace.ext.Rem2Service

class SimpleC2Rem2Tests extends GrailsUnitTestCase {
    def default_server = "http://rem-server.example:8080"
    /** Sample Rem2 'search' against parent 'rem:name' like. */
    def default_searchPath = "/rem2/search/rem.rss"
    /**
     * The where clause is URL-encoded as UTF-8 so its quotes, spaces and percent sign survive in
     * the query string; the leading "?" is kept outside the encoding because the string is
     * appended raw to the path.
     */
    def default_searchParams = "?where=" + URLEncoder.encode("parent.[rem:name] LIKE \"%\"", "UTF-8")
    
    protected void setUp() {
        super.setUp()
    }

    protected void tearDown() {
        super.tearDown()
    }
    
    /**
     * FEEDS
     * Reads a search feed with a rome SyndFeedInput java object
     * and checks the results.
     */
    void test_BasicRomeSearch_returningRss() {
        // The URL is built by plain concatenation, so the search path must not carry its own query
        // and the params must already be encoded.
        def url = default_server + default_searchPath + default_searchParams
        def syndfeed = new SyndFeedInput()
        // SyndFeedInput parses the RSS from the reader opened on the URL; the size check then
        // needs the server to return at least one matching entry.
        SyndFeed feed = new URL(url).withReader { syndfeed.build(it) }
        assert feed.entries.size() > 0
        feed.entries.each{ println " -> ${it} " }
    }
    
    /**
     * RESTFUL API
     * Calling the RESTFUL API using http-builder with
     * RESTClient object. 
     */
    
    void test_RestPostAsCreate() {
        def basepath = "/rem2/cms"
        def nodepath = "/simplec2"
        
        def builder = new StreamingMarkupBuilder ()
        builder.encoding="UTF-8"
        def node = builder.bind {
            mkp.xmlDeclaration()
            // An empty prefix makes Rem2Service.kNamespace the default namespace, so the
            // unprefixed node and property elements below all belong to it.
            mkp.declareNamespace("":Rem2Service.kNamespace)
            'node'(type:"rem:marketplace", name:"junitTest1"){
                'property'(name:"rem:behavior", value:"redirect")
                'property'(name:"rem:type", value:"app")
                'property'(name:"rem:description", value:'JUnit Test 1 to yahoo')
                'property'(name:"rem:name", value:"JUnit Test 1")
                'node'(name:"jcr:content", type:"nt:resource") {
                    'property'(name:"jcr:data", value:"http://www.yahoo.com")
                    'property'(name:"jcr:mimeType", value:"text/plain")
                }
            }
        }
        // XmlUtil.serialize renders the lazily bound markup into a string, which is sent as the
        // request body.
        def xml = XmlUtil.serialize(node)
        try {
            def restcl = new RESTClient( default_server )
            // The POST goes to the parent path "/simplec2"; the new node's name comes from the
            // name attribute in the body, and 201 means the node was created.
            def resp = restcl.post(
                path : basepath+nodepath,
                body : xml,
                requestContentType: ContentType.XML )
            assert resp.status == 201
        } catch(Exception ex) {
            println "Error status:  ${ex}"
            assert false
        }
    }
    
    
    void test_RestGetAsRetrieve() {
        // The query parameter s:act=read asks the CMS path to read the node rather than act on it.
        def map = ['s:act':'read']
        def basepath = "/rem2/cms"
        def nodepath = "/simplec2/junitTest1"
        try {
            def restcl = new RESTClient(default_server)
            def resp = restcl.get(
                path: basepath + nodepath,
                query : map
            )
            assert resp.status == 200
            assert resp.contentType == ContentType.XML.toString()
            // RESTClient parses an XML response into a GPathResult, which is why the content type
            // is checked first.
            assert ( resp.data instanceof groovy.util.slurpersupport.GPathResult )
            // serialize the GPathResult to a String and parse that string again
            def node = new XmlSlurper().parseText(XmlUtil.serialize( resp?.data ))
            // The path attribute holds the node path without the "/rem2/cms" prefix, so it matches
            // nodepath alone.
            assert node.@path == nodepath
            assert node.@name == "junitTest1"
            assert node.@type == "rem:marketplace"
            assert node.property.find{ it.@name == "rem:description" }.@value == 'JUnit Test 1 to yahoo'
            def behavior = node.property.findAll{it.@name == "rem:behavior"}
            assert behavior.size() > 0
            // Exactly one rem:behavior property is allowed, so a repeated property from an earlier
            // run would fail here.
            assert node.property.findAll{ it.@name == "rem:behavior" }.size() == 1
            assert node.property.find{ it.@name == "rem:behavior" }.@value == 'redirect'
            // node.node reaches the child jcr:content resource, whose jcr:data holds the redirect
            // target.
            assert node.node.property.find{ it.@name == "jcr:data" }.@value == 'http://www.yahoo.com'
        } catch(Exception ex) {
            println "Error status:  ${ex}"
            assert false
        }
    }
    
    /**
     * The body matches the create test except for the description, and 201 is expected again, so a
     * POST of an existing name is treated as an overwrite.
     */
    void test_RestPostAsUpdate() {
        def basepath = "/rem2/cms"
        def nodepath = "/simplec2"
        
        def builder = new StreamingMarkupBuilder ()
        builder.encoding="UTF-8"
        def node = builder.bind {
            mkp.xmlDeclaration()
            mkp.declareNamespace("":Rem2Service.kNamespace)
            'node'(type:"rem:marketplace", name:"junitTest1"){
                'property'(name:"rem:behavior", value:"redirect")
                'property'(name:"rem:type", value:"app")
                'property'(name:"rem:description", value:'JUnit Test 1 to yahoo after update')
                'property'(name:"rem:name", value:"JUnit Test 1")
                'node'(name:"jcr:content", type:"nt:resource") {
                    'property'(name:"jcr:data", value:"http://www.yahoo.com")
                    'property'(name:"jcr:mimeType", value:"text/plain")
                }
            }
        }
        def xml = XmlUtil.serialize(node)
        try {
            def restcl = new RESTClient( default_server )
            def resp = restcl.post(
                path : basepath+nodepath,
                body : xml,
                requestContentType: ContentType.XML )
            assert resp.status == 201
        } catch(Exception ex) {
            println "Error status:  ${ex}"
            assert false
        }
    }
    
    
    void test_RestGetAfterUpdate() {
        def map = ['s:act':'read']
        def basepath = "/rem2/cms"
        def nodepath = "/simplec2/junitTest1"
        try {
            def restcl = new RESTClient(default_server)
            def resp = restcl.get(
                path: basepath + nodepath,
                query : map
            )
            assert resp.status == 200
            assert resp.contentType == ContentType.XML.toString()
            assert ( resp.data instanceof groovy.util.slurpersupport.GPathResult )
            // serialize the GPathResult to a String and parse that string again
            def node = new XmlSlurper().parseText(XmlUtil.serialize( resp?.data ))
            assert node.@path == nodepath
            assert node.@name == "junitTest1"
            assert node.@type == "rem:marketplace"
            // Only the description is checked, since it is the one value the update changed.
            assert node.property.find{ it.@name == "rem:description" }.@value == 'JUnit Test 1 to yahoo after update'
        } catch(Exception ex) {
            println "Error status:  ${ex}"
            assert false
        }
    }
    
    
    
    void test_RestDelete() {
        def basepath = "/rem2/cms"
        def nodepath = "/simplec2/junitTest1"
        try {
            def restcl = new RESTClient(default_server)
            def resp = restcl.delete(
                path: basepath + nodepath
            )
            // 204 means the delete succeeded and the server sent no body.
            assert resp.status == 204
        } catch(Exception ex) {
            println "Error status:  ${ex}"
            assert false
        }
    }
    
    void test_RestGetAfterDelete() {
        def map = ['s:act':'read']
        def basepath = "/rem2/cms"
        def nodepath = "/simplec2/junitTest1"
        try {
            def restcl = new RESTClient(default_server)
            restcl.get(
                path: basepath + nodepath,
                query : map
            )
            // The node is still there; the assert's Error passes by the catch and fails the test.
            assert false
        } catch(Exception ex) {
            // After the delete, RESTClient throws for the 404 reply, and the exception's response
            // carries that status.
            assert ex.response.status == 404
        }
    }
    
    
    
}
