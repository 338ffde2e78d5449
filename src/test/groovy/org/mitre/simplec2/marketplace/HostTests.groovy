/*
 * Starts the Grails host stand-in of stubs/ (with its REM stand-in) on free ports of this machine
 * and reads InfoController, RESTController and the main layout through HTTP.
 */
package org.mitre.simplec2.marketplace

import stubs.Host

class HostTests extends GroovyTestCase {

    Host host

    protected void setUp() {
        host = new Host().start(0, 0)
    }

    protected void tearDown() {
        host.stop()
    }

    private HttpURLConnection open(String path, String method = 'GET') {
        // The URL uses the port the host actually bound, under the same /marketplace3 context path
        // that Host registers its handlers on.
        def connection = new URL("http://localhost:${host.port}/marketplace3${path}").openConnection()
        connection.requestMethod = method
        connection
    }

    void test_info_rest_and_layout() {
        def info = open('/info')
        assert info.contentType.startsWith('text/plain')
        assert new groovy.json.JsonSlurper().parseText(info.inputStream.text).'caas-info'.'host-info'.'ip-address' == ReflectionService.ipAddress

        def rest = open('/REST')
        assert rest.contentType.startsWith('text/xml')
        def rss = new XmlSlurper().parseText(rest.inputStream.getText('UTF-8'))
        assert rss.channel.item.size() == 5

        // The POST reply is compared in full, trailing newline included.
        assert open('/REST', 'POST').inputStream.text == 'REST/POST not yet supported...\n'

        def home = open('/').inputStream.getText('UTF-8')
        // The expected title is worked out through the same SystemConfiguration.get, so the seeded
        // or default header string need not be repeated here.
        assert home.contains("<title>${SystemConfiguration.get(SystemConfiguration.SettingKey.MKP_webpage_header_display_string)}</title>")
        assert home.contains('>Collated feed</a>')
        assert home.contains('Version 0.1')
    }
}
