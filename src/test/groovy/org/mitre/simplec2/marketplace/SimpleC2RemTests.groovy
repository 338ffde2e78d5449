/*
 * Integration tests that call a running REM service over HTTP, so their results depend on the
 * network and on data already stored on that service. Two tests read search results as RSS with
 * ROME's SyndFeedInput, then check the entries and the extra non-RSS elements attached to them.
 * The third test uses HTTPBuilder to GET the marketplace page and checks the status, the headers
 * and the page text.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedInput
import grails.test.GrailsUnitTestCase
import groovyx.net.http.ContentType
import groovyx.net.http.HTTPBuilder
import groovyx.net.http.Method

/**
This class tests the REM search web service and the marketplace.
 */
class SimpleC2RemTests extends GrailsUnitTestCase {
    protected void setUp() {
        super.setUp()
    }

    protected void tearDown() {
        super.tearDown()
    }

    void testLocalRem10_Search_7_apps() {
        def syndfeed = new SyndFeedInput()
        // The query asks for type:app (URL-encoded), and m=7 caps the result count, which the size
        // assertion below relies on.
        SyndFeed feed = new URL("http://rem.example/rem/search/rem.rss?q=type%3Aapp&m=7&mime=xml").withReader { syndfeed.build(it) }
        assert feed.entries.size() == 7 // because we asked for it
        //go through each entry (app)
        feed.entries.each {
            // REM-specific fields arrive as foreign markup elements; find returns null for a
            // missing name, so the getValue call would throw rather than fail the assertion.
            List fmks = it.getForeignMarkup()
            assert fmks.find{it.name=='type'}.getValue() == 'app'
        }
    }

    void testLocalRem10_Search_Google_Maps() {
        def syndfeed = new SyndFeedInput()
        SyndFeed feed = new URL("http://rem.example/rem/search/rem.rss?q=google%20maps&mime=xml").withReader { syndfeed.build(it) }
        assert feed.entries.size() == 1
        def it = feed.entries[0]
        assert it.title == 'Google Maps'
        assert it.link == 'http://rem.example:80/rem/cms//usr/user1/app/google_maps'
        assert it.author == 'user2@mail.example <Jane Roe>'
        assert it.description.value == 'The standard Google Maps web application.  [DO NOT DELETE, USED FOR TESTING] '
        assert it.publishedDate != null

        List fmks = it.getForeignMarkup()
        // Five elements are expected, but only four are checked by name.
        assert fmks.size() == 5
        assert fmks.find{it.name=='content-url'}.getValue() == 'http://maps.google.com'
        assert fmks.find{it.name=='type'}.getValue() == 'app'
        assert fmks.find{it.name=='popularity'}.getValue() == '5'
        assert fmks.find{it.name=='uri'}.getValue() == '/usr/user1/app/google_maps'
    }

    void test_HttpGetWithFullClosure() {
        def http = new HTTPBuilder( 'http://demo.example:8080' )

        // ContentType.TEXT makes the reader hand back the raw page text instead of parsed content.
        http.request( Method.GET, ContentType.TEXT ) { req ->
            uri.path = '/rem/marketplace/'
            uri.query = [ q:'type:app', m:5 , mime:'xml' ]

            // This handler runs only for successful responses.
            response.success = { resp, reader ->
                assert resp.statusLine.statusCode == 200
                assert resp.statusLine.toString() == "HTTP/1.1 200 OK"
                assert resp.headers.'Content-Type' == 'text/html;charset=UTF-8'
                assert reader.text.contains('SimpleC2 marketplace')
            }

            def notFound = { assert false : 'path not found' }

            // A 404 fails the test.
            response.'404' = notFound
        }
    }

}
