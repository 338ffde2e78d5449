/*
 * Reads through NetworkProxyService from the stand-in of stubs/ on a free port of this machine,
 * directly and with the stand-in as the proxy_http setting.
 */
package org.mitre.simplec2.marketplace

import grails.test.GrailsUnitTestCase
import stubs.RemStub

/**
 * Each test starts a RemStub on a port the system picks and stops it afterwards; the proxy test
 * depends on the stub answering a request line with an absolute URL as its own path.
 */
class NetworkProxyServiceStubTests extends GrailsUnitTestCase {

    RemStub rem

    protected void setUp() {
        super.setUp()
        rem = new RemStub().start(0)
    }

    protected void tearDown() {
        rem.stop()
        super.tearDown()
    }

    void test_direct() {
        mockDomain(SystemNetworkSetting, [])
        def rss = NetworkProxyService.getBufferedReader(new URL("http://localhost:${rem.port}/rem/search/rem.rss?m=1")).text
        assert rss.contains("<link>http://localhost:${rem.port}/rem/cms/usr/")
    }

    void test_throughProxySetting() {
        mockDomain(SystemNetworkSetting, [new SystemNetworkSetting(key: SystemNetworkSetting.SettingKey.proxy_http, value: "localhost:${rem.port}")])
        def rss = NetworkProxyService.getBufferedReader(new URL('http://partner.example/rem/search/rem.rss?m=1')).text
        // The link carries partner.example:80 because the stub takes the host from the absolute
        // request URI and uses 80 when no port is given, which shows the request went through the
        // proxy setting.
        assert rss.contains('<link>http://partner.example:80/rem/cms/')
    }

    void test_refusedConnection() {
        int port = rem.port
        rem.stop()
        shouldFail(ConnectException) { NetworkProxyService.getBufferedReader(new URL("http://localhost:${port}/"), []) }
        rem.start(0)
    }
}
