/*
 * Plain stand-ins for the GSP tags that the main layout calls (g and sitemesh namespaces), handed
 * to the page by the Grails host stand-in (Host) as its tag library lookup: links are made under
 * /marketplace3, and layoutHead/layoutBody print the decorated page's head and body.
 */
package stubs

import org.codehaus.groovy.grails.web.pages.GroovyPageOutputStack
import org.codehaus.groovy.grails.web.pages.TagLibraryLookup

class HostTags extends TagLibraryLookup {

    String pageHead = ''
    String pageBody = ''

    def captureTitle = { attrs, body -> out << '<title>' << body() << '</title>' }
    def captureHead = { attrs, body -> out << '<head>' << body() << '</head>' }
    def captureBody = { attrs, body -> out << '<body>' << body() << '</body>' }
    def layoutHead = { attrs -> out << pageHead }
    def layoutBody = { attrs -> out << pageBody }
    def javascript = { attrs -> out << "<script type=\"text/javascript\" src=\"${link("/js/${attrs.library}.js")}\"></script>" }
    def resource = { attrs -> out << link("/${attrs.dir}/${attrs.file}") }
    def createLink = { attrs -> out << link(attrs.uri ?: "/${attrs.controller}") }
    def message = { attrs -> out << attrs.default }

    static Writer getOut() {
        GroovyPageOutputStack.currentWriter()
    }

    private static String link(String uri) {
        Host.kContextPath + uri
    }

    GroovyObject lookupTagLibrary(String namespace, String tagName) {
        this
    }

    boolean hasNamespace(String namespace) {
        namespace in ['g', 'sitemesh']
    }

    boolean doesTagReturnObject(String namespace, String tagName) {
        false
    }
}
