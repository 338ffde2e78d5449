/*
 * Unit tests that parse Atom/GeoRSS feeds with the ROME SyndFeedInput parser. The local test reads
 * a saved XML file and checks its title, link and single entry. The other two fetch live feeds
 * through NetworkProxyService.getBufferedReader with a proxy list, checking the title and link
 * suffix for the small feed and only the entry count for the large one.
 */
package org.mitre.simplec2.marketplace.ext

import com.sun.syndication.feed.synd.SyndEntry
import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedInput
import grails.test.GrailsUnitTestCase
import org.mitre.simplec2.marketplace.NetworkProxyService

class IcNetTests extends GrailsUnitTestCase {
    // Atom 2005 test file
    Reader atom2005reader = new FileReader('test/unit/org/mitre/simplec2/marketplace/testfiles/ic_net.xml')

    NetworkProxyService mProxyService = new NetworkProxyService()
    /**
     * The left shift appends to the empty list, giving a one-element list of host:port strings
     * that is passed with each remote fetch.
     */
    List<String> proxyhosts = [] << "gatekeeper.example:80"

    protected void setUp() {
        super.setUp()

    }

    protected void tearDown() {
        atom2005reader.close()
        super.tearDown()
    }

    public void test_LocalAtom2005() {
        def syndfeed = new SyndFeedInput()

        // get the SyndFeed
        SyndFeed feed = syndfeed.build(atom2005reader)

        assert feed.title == 'IC.NET Custom Feed For Role: COIN3'
        assert feed.links[0].href == "http://feedhost.example/FeedService.svc/COIN3/GeoRSS?RoleURI=http://icnet.example/ValueLists/Roles/Observers"
        // With safe navigation, a null entries list makes this assertion fail rather than throw.
        assert feed.entries?.size() == 1

        SyndEntry entry0 = feed.entries[0]
        assert entry0.title == 'TYPE III Truck, Sewer Flusher RequisitionResource (EDXL-RM)'
        assert entry0.link == 'http://feeds.example/DataService.svc/HTML/1894494484'
        assert entry0.description.value == 'MessageID: 7f95a836-b6c7-40a4-8615-481329df0034'
        // Only the presence of the dates is checked, not their values.
        assert entry0.updatedDate != null
        assert entry0.publishedDate != null
    }

    public void test_UrlSmall() {
        def baseUrl = "http://feeds.example/Feeds"
        def rearUrl = '/COIN3/GeoRSS?RoleURI=http://icnet.example/ValueLists/Roles/Observers'
        URL url = (baseUrl+rearUrl).toURL()
        def syndfeed = new SyndFeedInput()

        // get the SyndFeed
        SyndFeed feed = mProxyService.getBufferedReader(url, proxyhosts).withReader { syndfeed.build(it) }
        Integer numEntries = feed.entries?.size()
        println "${numEntries} entries found for ${url}"
        assert feed.title == 'IC.NET Custom Feed For Role: COIN3'
        String link = feed.links[0].href
        // Only the suffix is compared, so the assertion does not depend on which base host the
        // feed reports.
        assert link.endsWith(rearUrl)
        // Any count passes, including zero, so this mainly confirms the remote feed parsed.
        assert numEntries >= 0

        if(numEntries > 0) {
        }
    }

    public void test_UrlHuge() {
        URL url = 'http://feeds.example/Feeds/all/GeoRSS'.toURL()
        def syndfeed = new SyndFeedInput()

        // get the SyndFeed
        SyndFeed feed = mProxyService.getBufferedReader(url, proxyhosts).withReader { syndfeed.build(it) }
        println "${feed.entries?.size()} entries found for ${url}"
        // As in the small test, this only shows the large feed was fetched and parsed.
        assert feed.entries?.size() >= 0
    }
}
