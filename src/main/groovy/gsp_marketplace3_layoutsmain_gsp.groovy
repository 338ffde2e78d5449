/*
 * Renders the site-wide main layout: static HTML chunks, printed by index with printHtmlPart, are
 * interleaved with dynamic values written to codecOut. The head and body sections are each built
 * as a tag-body closure and handed to the sitemesh capture tags, so layoutHead and layoutBody
 * merge the decorated page's own head and body into this frame. The body builds a two-level
 * navigation menu from SystemMenu, admin links, and flash error and message banners. It ends with
 * a footer that shows the application version.
 */
import org.codehaus.groovy.grails.commons.ApplicationHolder
import org.codehaus.groovy.grails.web.pages.GroovyPage
import org.codehaus.groovy.grails.web.taglib.GroovyPageAttributes
import org.codehaus.groovy.grails.web.taglib.GroovyPageTagBody

class gsp_marketplace3_layoutsmain_gsp extends GroovyPage {
    public String getGroovyPageFileName() { "/WEB-INF/grails-app/views/layouts/main.gsp" }
    /**
     * Pulls the request-scoped objects out of the binding into locals, so the closures below can
     * capture them.
     */
    public Object run() {
        def params = binding.params
        def request = binding.request
        def flash = binding.flash
        def response = binding.response
        def out = binding.out
        def codecOut = binding.codecOut
        // Runs before any output so sitemesh treats this request's page in preprocess mode before
        // the head and body are captured.
        registerSitemeshPreprocessMode(request)
        printHtmlPart(0)
        printHtmlPart(1)
        printHtmlPart(2)
        // tag bodies are kept as page properties and handed to invokeTag
        body1 = new GroovyPageTagBody(this, binding.webRequest, {
            printHtmlPart(3)
            body2 = new GroovyPageTagBody(this, binding.webRequest, {
                // The configurable header string is HTML-encoded; the null-safe call avoids a
                // failure when the setting is absent.
                codecOut.print(org.mitre.simplec2.marketplace.SystemConfiguration.get(org.mitre.simplec2.marketplace.SystemConfiguration.SettingKey.MKP_webpage_header_display_string)?.encodeAsHTML())
            })
            invokeTag('captureTitle','sitemesh',20,[:],body2)
            printHtmlPart(4)
            codecOut.print(resource(dir:'css',file:'main.css'))
            printHtmlPart(5)
            codecOut.print(resource(dir:'images',file:'favicon.ico'))
            printHtmlPart(6)
            // Inserts the decorated page's own head content after the layout's stylesheet and icon
            // links.
            invokeTag('layoutHead','g',23,[:],null)
            printHtmlPart(3)
            invokeTag('javascript','g',24,(['library':("application")] as GroovyPageAttributes),null)
            printHtmlPart(7)
            codecOut.print(resource(dir:'js',file:'jquery-1.5.1.js'))
            printHtmlPart(8)
            codecOut.print(resource(dir:'js/jdMenu',file:'jquery.dimensions.js'))
            printHtmlPart(9)
            codecOut.print(resource(dir:'js/jdMenu',file:'jquery.positionBy.js'))
            printHtmlPart(9)
            codecOut.print(resource(dir:'js/jdMenu',file:'jquery.bgiframe.js'))
            printHtmlPart(9)
            codecOut.print(resource(dir:'js/jdMenu',file:'jquery.jdMenu.js'))
            printHtmlPart(10)
            codecOut.print(resource(dir:'js/jdMenu',file:'jquery.jdMenu.css'))
            printHtmlPart(11)
        })
        invokeTag('captureHead','sitemesh',36,[:],body1)
        printHtmlPart(12)
        // Reassigning body1 is fine because captureHead has already consumed the head closure.
        body1 = new GroovyPageTagBody(this, binding.webRequest, {
            printHtmlPart(13)
            codecOut.print(resource(dir:'images',file:'spinner.gif'))
            printHtmlPart(14)
            codecOut.print(message(code: 'spinner.alt', default: 'Loading...'))
            printHtmlPart(15)
            codecOut.print(createLink(uri: '/'))
            printHtmlPart(16)
            codecOut.print(org.mitre.simplec2.marketplace.SystemConfiguration.get(org.mitre.simplec2.marketplace.SystemConfiguration.SettingKey.MKP_webpage_header_display_string)?.encodeAsHTML())
            printHtmlPart(17)
            codecOut.print(createLink(uri: '/admin.gsp'))
            printHtmlPart(18)
            codecOut.print(resource(dir:'images',file:'Icon_PoweredBySC2.png'))
            printHtmlPart(19)
            // Called with null for the top level and with each menu for its children, so only two
            // menu levels are ever rendered.
            org.mitre.simplec2.marketplace.SystemMenu.fetchAllVisibleMenus(null).each { menu ->
                printHtmlPart(20)
                // The menu path goes through createLink, while the name is HTML-encoded because it
                // comes from stored data.
                codecOut.print(createLink(uri: menu?.path))
                printHtmlPart(21)
                codecOut.print(menu?.name?.encodeAsHTML())
                printHtmlPart(22)
                org.mitre.simplec2.marketplace.SystemMenu.fetchAllVisibleMenus(menu).each { submenu ->
                    printHtmlPart(23)
                    codecOut.print(createLink(uri: submenu?.path))
                    printHtmlPart(21)
                    codecOut.print(submenu?.name?.encodeAsHTML())
                    printHtmlPart(24)
                }
                printHtmlPart(25)
            }
            printHtmlPart(26)
            codecOut.print(createLink(uri: '/systemMenu/external_site?url=http://www.project.example/'))
            printHtmlPart(27)
            codecOut.print(createLink(uri: '/systemMenu/external_site?url=https://bitbucket.org/example-user/example-repo/wiki/Release_Notes'))
            printHtmlPart(28)
            codecOut.print(createLink(uri: '/systemMenu/external_site?url=https://bitbucket.org/example-user/example-repo/wiki/Acknowledgements/'))
            printHtmlPart(29)
            codecOut.print(createLink(controller:'systemMenu'))
            printHtmlPart(30)
            codecOut.print(createLink(controller:'partner'))
            printHtmlPart(31)
            codecOut.print(createLink(controller:'partnerAction'))
            printHtmlPart(32)
            codecOut.print(createLink(controller:'systemConfiguration'))
            printHtmlPart(33)
            codecOut.print(createLink(controller:'systemNetworkSetting'))
            printHtmlPart(34)
            codecOut.print(createLink(uri: '/systemMenu/external_site?url=https://bitbucket.org/example-user/example-repo/wiki/Developer%27s_Documentation'))
            printHtmlPart(35)
            codecOut.print(createLink(uri: '/admin.gsp'))
            printHtmlPart(36)
            // Groovy truth applies, so a null or empty flash.error skips the error banner.
            if(true && (flash.error)) {
                printHtmlPart(37)
                codecOut.print(flash.error?.encodeAsHTML())
                printHtmlPart(38)
                codecOut.print(flash.httpResponse?.encodeAsHTML())
                printHtmlPart(39)
                // When both flash values are set, the message appears inside the error banner and
                // again in the standalone block below.
                if(true && (flash.message)) {
                    printHtmlPart(40)
                    codecOut.print(flash.message?.encodeAsHTML())
                    printHtmlPart(41)
                }
                printHtmlPart(42)
            }
            printHtmlPart(3)
            if(true && (flash.message)) {
                printHtmlPart(43)
                codecOut.print(flash.message?.encodeAsHTML())
                printHtmlPart(42)
            }
            printHtmlPart(44)
            // The decorated page's body is placed here, between the flash banners and the footer.
            invokeTag('layoutBody','g',110,[:],null)
            printHtmlPart(45)
            // The version comes from application metadata and is printed without HTML encoding.
            codecOut.print(ApplicationHolder.application.metadata['app.version'])
            printHtmlPart(46)
        })
        invokeTag('captureBody','sitemesh',119,[:],body1)
        printHtmlPart(47)
    }
    /**
     * This shared static map stays empty here, and init points every instance's jspTags at it.
     */
    public static final Map JSP_TAGS = new HashMap()
    protected void init() {
        this.jspTags = JSP_TAGS
    }
    public static final String CONTENT_TYPE = 'text/html;charset=UTF-8'
    public static final long LAST_MODIFIED = 1310157093000L
    /**
     * With no default codec, expressions are not auto-encoded, which is why dynamic text above
     * calls encodeAsHTML explicitly.
     */
    public static final String DEFAULT_CODEC = null
}
