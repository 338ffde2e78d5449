/*
 * Integration tests against a live HTTPS RSS feed: one reads the feed with no credentials and
 * expects a 401 failure, and another sends a GET with basic authentication and checks for a 200
 * status.
 */
package org.mitre.simplec2.marketplace.ext

import grails.test.GrailsUnitTestCase

class Tbmcs113Tests extends GrailsUnitTestCase {
    protected void setUp() {
        super.setUp()
    }

    protected void tearDown() {
        super.tearDown()
    }

    void test_ServerIsUp() {
        
    }

    void test_AccessWithoutAuthorization() {
        def closure = { 
            def syndfeed = new com.sun.syndication.io.SyndFeedInput()
            com.sun.syndication.feed.synd.SyndFeed feed =  syndfeed.build(new URL("https://feeds.example/RSSSVC/rss/Mission?").newReader())
            return feed
        }
         // shouldFail returns the message of the thrown exception, so this assert matches the
         // exact text, including the URL; changing either breaks the test.
         String causeStr = shouldFail(closure)
        assert causeStr == "Server returned HTTP response code: 401 for URL: https://feeds.example/RSSSVC/rss/Mission?"
            
    }

    void test_RetrieveAll() {
        def https = new groovyx.net.http.HTTPBuilder('https://feeds.example/RSSSVC/rss/Mission')
        https.auth.basic '<USERNAME>', '<PASSWORD>'

        // Only the success handler asserts anything; a 404 just prints.
        https.request(groovyx.net.http.Method.GET, 'text/html') {
          // response handler for a success response code:
          response.success = { resp, reader -> 
            println 'my response handler!'
            assert resp.statusLine.statusCode == 200
            println resp.statusLine
          }
         
          // handler for a 404 status code:
          response.'404' = {  resp ->
            println 'not found!'
          }
        }     
    }                

}
