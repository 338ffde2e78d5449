/*
 * Unit tests that parse a bundled RSS 2.0 file with ROME's SyndFeedInput and pass it to
 * ItemFilterService. They check how many entries land in each of the four result lists (matched,
 * unmatched, other, error), and every expected count sums to the feed's three items.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedInput
import grails.test.GrailsUnitTestCase

class ItemFilterServiceTests extends GrailsUnitTestCase {
    def ItemFilterService
    /**
     * The path is relative, so the tests must run from the project root; JUnit 3 creates a new
     * instance per test method, giving each test its own unread reader.
     */
    Reader rss20reader = new FileReader("test/unit/org/mitre/simplec2/marketplace/testfiles/rss20.xml")
    protected void setUp() {
        super.setUp()
    }

    protected void tearDown() {
        rss20reader.close()
        super.tearDown()
    }

    void test_local_rss20() {
        def syndfeed = new SyndFeedInput()
        SyndFeed feed = syndfeed.build(rss20reader)
        def o = new ItemFilterService()

        //
        // Test match
        //
        def lists = o.filter_title_and_description_compareIgnoreCase(feed, "with")
        def matched = lists["matched"]
        def unmatched = lists["unmatched"]
        assert matched.size() == 2
        assert unmatched.size() == 1
        assert lists["other"].size() == 0
        assert lists["error"].size() == 0

        // Surrounding spaces in the search text are expected not to stop any of the three items
        // from matching.
        lists = o.filter_title_and_description_compareIgnoreCase(feed, "    W3Schools    ")
        matched = lists["matched"]
        unmatched = lists["unmatched"]
        assert matched.size() == 3
        assert unmatched.size() == 0
        assert lists["other"].size() == 0
        assert lists["error"].size() == 0
    }

    void test_1_closure_local_rss20() {
        def syndfeed = new SyndFeedInput()
        SyndFeed feed = syndfeed.build(rss20reader)
        def o = new ItemFilterService()

        def matchString = "Item with date"
        // A compareToIgnoreCase result of zero requires the whole title to equal the string,
        // ignoring case, rather than merely contain it, so only one item matches.
        def lists = o.filter(feed, {it.title.compareToIgnoreCase(matchString)==0})
        def matched = lists["matched"]
        def unmatched = lists["unmatched"]
        assert matched.size() == 1
        assert unmatched.size() == 2
        assert lists["other"].size() == 0
        assert lists["error"].size() == 0
    }

}
