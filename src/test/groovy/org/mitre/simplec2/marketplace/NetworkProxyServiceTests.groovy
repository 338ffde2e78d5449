/*
 * Checks NetworkProxyService.getBufferedReader against live HTTP addresses with a "host:port"
 * proxy list, null or an empty list, expecting either readable lines or a ConnectException;
 * results depend on the network the tests run from.
 */
package org.mitre.simplec2.marketplace

import grails.test.GrailsUnitTestCase

class NetworkProxyServiceTests extends GrailsUnitTestCase
{
    NetworkProxyService mProxyService = new NetworkProxyService()
    // Single "host:port" entry shared by the proxied tests.
    List<String> proxyhosts = [] << "proxy.example:80"

    protected void setUp()
    {
        super.setUp()
    }

    protected void tearDown()
    {
        super.tearDown()
    }

    void test_reachable_withinFirewall()
    {
        java.net.URL url = "http://marketplace.example/marketplace3/".toURL()

        BufferedReader reader = mProxyService.getBufferedReader(url, proxyhosts)
        def lines = reader.readLines()
        assert lines.size() > 0
    }

    void test_reachable_no_proxy_withinFirewall()
    {
        java.net.URL url = "http://marketplace.example/marketplace3/".toURL()

        // Null and an empty list are both tried as the no-proxy form, and each must still return
        // content.
        BufferedReader reader = mProxyService.getBufferedReader(url, null)
        def lines = reader.readLines()
        assert lines.size() > 0

        reader = mProxyService.getBufferedReader(url, [])
        lines = reader.readLines()
        assert lines.size() > 0
    }

    void test_reachable_outsideFirewall()
    {
        java.net.URL url = "http://www.yahoo.com".toURL()

        BufferedReader reader = mProxyService.getBufferedReader(url, proxyhosts)
        def lines = reader.readLines()
        assert lines.size() > 0
    }

    void test_unreachable_no_proxy_outsideFirewall()
    {
        try
        {
            java.net.URL url = "http://download.oracle.com/javase/6/docs/technotes/guides/net/proxies.html".toURL()

            BufferedReader reader = mProxyService.getBufferedReader(url, [])
            // assert false throws an AssertionError, not an Exception, so the catch below lets it
            // fail the test if the call returns.
            assert false    // should not succeed because it should not get through
        }
        catch (Exception ex)
        {
            // Any exception other than ConnectException fails the test.
            assert ex instanceof java.net.ConnectException
        }
    }
}
