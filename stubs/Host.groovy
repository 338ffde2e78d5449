/*
 * Stand-in for the Grails host that loads this app (Grails' runtime is not served here): it starts
 * the REM stand-in (RemStub), gives the domain classes in-memory GORM behaviour (grails-test
 * MockUtils) seeded from host-seed.conf, calls BootStrap.init on start and destroy on stop, and
 * serves on this machine under /marketplace3: /info (InfoController.index), /REST
 * (RESTController.index, request.method as sent) and / (a short page in the precompiled layout
 * gsp_marketplace3_layoutsmain_gsp, whose GSP tags get plain stand-ins in HostTags).
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import grails.test.MockUtils
import org.codehaus.groovy.grails.commons.ApplicationHolder
import org.codehaus.groovy.grails.commons.DefaultGrailsApplication
import org.codehaus.groovy.grails.plugins.codecs.HTMLCodec
import org.codehaus.groovy.grails.plugins.testing.GrailsMockHttpServletRequest
import org.codehaus.groovy.grails.plugins.testing.GrailsMockHttpServletResponse
import org.codehaus.groovy.grails.web.converters.configuration.ConvertersConfigurationInitializer
import org.codehaus.groovy.grails.web.pages.GroovyPageBinding
import org.codehaus.groovy.grails.web.servlet.mvc.GrailsWebRequest
import org.mitre.simplec2.marketplace.*
import org.springframework.mock.web.MockServletContext
import org.springframework.web.context.request.RequestContextHolder

/**
 * Serves only three context paths on the loopback address and copies only the HTTP method into
 * each controller request, unlike a deployed Grails app.
 */
class Host {

    static final String kContextPath = '/marketplace3'
    static final String kHomePage = '<p>Partner entries collated into one feed: <a href="REST">REST</a></p>'

    RemStub rem
    HttpServer server
    def bootStrap = new BootStrap()
    def servletContext = new MockServletContext()

    static void main(String[] args) {
        Host host = new Host().start(RemStub.setting('host.port'), RemStub.setting('rem.port'))
        addShutdownHook { host.stop() }
        println "marketplace at http://localhost:${host.port}${kContextPath}/"
    }

    Host start(int port, int remPort) {
        rem = new RemStub().start(remPort)
        def slurper = new ConfigSlurper()
        slurper.binding = [remPort: rem.port]
        seed(slurper.parse(Host.getResource('/host-seed.conf')))
        ApplicationHolder.application = new DefaultGrailsApplication()
        new ConvertersConfigurationInitializer().initialize()
        String.metaClass.encodeAsHTML = { -> HTMLCodec.encode(delegate) }
        bootStrap.init(servletContext)
        server = HttpServer.create(new InetSocketAddress(InetAddress.loopbackAddress, port), 0)
        server.createContext("${kContextPath}/info") { action(it, InfoController) }
        server.createContext("${kContextPath}/REST") { action(it, RESTController) }
        server.createContext("${kContextPath}/") { layout(it) }
        server.start()
        this
    }

    int getPort() {
        server.address.port
    }

    void stop() {
        server.stop(0)
        rem.stop()
        bootStrap.destroy()
        ApplicationHolder.application = null
    }

    private static void seed(ConfigObject data) {
        MockUtils.mockDomain(SystemNetworkSetting, data.networkSettings.collect { new SystemNetworkSetting(it) })
        MockUtils.mockDomain(SystemConfiguration, data.configuration.collect { key, value -> new SystemConfiguration(key: key, value: value) })
        MockUtils.mockDomain(Partner, [])
        MockUtils.mockDomain(PartnerAction, [])
        data.partners.each { row ->
            Partner partner = new Partner(row.findAll { it.key != 'actions' }).save()
            partner.partnerActions = row.actions.collect { new PartnerAction(it + [partner: partner]).save() } as Set
        }
        MockUtils.mockDomain(SystemMenu, [])
        data.menus.eachWithIndex { row, i ->
            SystemMenu menu = new SystemMenu(name: row.name, path: row.path, menuOrder: i).save()
            row.children.eachWithIndex { child, j -> new SystemMenu(child + [parent: menu, menuOrder: j]).save() }
        }
    }

    /** runs the controller's index action on a fresh mock request carrying the method as sent */
    private static void action(HttpExchange ex, Class controllerClass) {
        MockUtils.mockController(controllerClass)
        def controller = controllerClass.newInstance()
        // Only the method reaches the controller: no headers, query parameters or body of the
        // exchange are passed on.
        controller.request.method = ex.requestMethod
        controller.index()
        RemStub.reply(ex, controller.response.status, controller.renderArgs.contentType ?: 'text/html', controller.response.contentAsString)
    }

    /** renders the home page in the main layout */
    private layout(HttpExchange ex) {
        // Any path under the context root other than the root itself gets 404 here, unlike Grails,
        // which maps such URLs to controllers by convention.
        if (ex.requestURI.path != "${kContextPath}/")
            return RemStub.reply(ex, 404, 'text/plain', "no page at ${ex.requestURI.path}\n")
        def request = new GrailsMockHttpServletRequest()
        def webRequest = new GrailsWebRequest(request, new GrailsMockHttpServletResponse(), servletContext)
        RequestContextHolder.requestAttributes = webRequest
        def page = new gsp_marketplace3_layoutsmain_gsp()
        def metaInfo = Class.forName('org.codehaus.groovy.grails.web.pages.GroovyPageMetaInfo').getDeclaredConstructor(Class)
        metaInfo.accessible = true
        page.setHtmlParts(metaInfo.newInstance(gsp_marketplace3_layoutsmain_gsp).htmlParts)
        page.setGspTagLibraryLookup(new HostTags(pageBody: kHomePage))
        page.setBinding(new GroovyPageBinding([params: webRequest.params, request: request, response: webRequest.response,
                                               flash: webRequest.flashScope, webRequest: webRequest]))
        def writer = new StringWriter()
        page.initRun(writer, webRequest, null)
        try {
            page.run()
        } finally {
            page.cleanup()
            RequestContextHolder.resetRequestAttributes()
        }
        RemStub.reply(ex, 200, 'text/html', writer.toString())
    }
}
