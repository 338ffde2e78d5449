/*
 * Unit tests that parse two fixture feeds with ROME's SyndFeedInput, one RSS 2.0 and one Atom, and
 * check that their fields arrive in the shared syndication model. Each test builds a feed from its
 * own reader and then asserts on feed-level fields and on the entries in order.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndEntry
import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedInput

import grails.test.GrailsUnitTestCase

class RomeTests extends GrailsUnitTestCase {
    /**
     * Both paths are relative, so they resolve against the JVM working directory and the tests
     * must run from the project root.
     */
    Reader rss20reader =  new FileReader("test/unit/org/mitre/simplec2/marketplace/testfiles/rss20.xml")
    Reader atom2005reader =  new FileReader("test/unit/org/mitre/simplec2/marketplace/testfiles/atom2005.xml")

    protected void setUp() {
        super.setUp()
    }

    protected void tearDown() {
        [rss20reader, atom2005reader]*.close()
        super.tearDown()
    }

    void testLocalRss20() {
        def syndfeed = new SyndFeedInput()

        SyndFeed feed = syndfeed.build(rss20reader)

        assert feed.title == "RSS 2.0 test sample file"
        assert feed.link == "http://www.feedsource.example"
        assert feed.description == "test sample RSS 2.0"

        // The safe navigation yields null when entries is null, so the assertion fails rather than
        // throwing.
        assert feed.entries?.size() == 3

        //most basic item
        def entry0 = feed.entries[0]
        assert entry0.title == "Basic and required"
        assert entry0.link == "http://www.w3schools.com/rss"
        // The description is a content object, so the text is compared through its value.
        assert entry0.description.value == "Required fields according to w3schools.com"

        //item with date
        def entry = feed.entries[1]
        assert entry.title == "Item with date"

        //if given a pubDate tag, should be correctly parsed into entry.publishedDate
        assert feed.entries[1].publishedDate != null  // format is very specific

        //item with extended xml
        entry = feed.entries[2]
        assert entry.title == "Item with extended tags"
        // The category is checked among the entry's foreign markup, not among its categories; find
        // returns null when no element matches, so getValue would throw.
        List fmks = entry.getForeignMarkup()
        //got the category.  Note, foreign xml parsed out the attribute
        assert fmks.find { it.name == "category"}.getValue() == "Technology"
    }

    void testLocalAtom2005() {
        def syndfeed = new SyndFeedInput()

        SyndFeed feed = syndfeed.build(atom2005reader)

        assert feed.title == "Example Feed"
        assert feed.link == "http://example.org/"

        assert feed.entries?.size() == 1

        SyndEntry entry0 = feed.entries[0]
        assert entry0.title == "Atom-Powered Robots Run Amok"
        assert entry0.link == "http://example.org/2003/12/13/atom03"
        // The Atom summary is expected to surface as the description, just as the RSS description
        // does.
        assert entry0.description.value == "Some text."

        //if given an updated tag, will correctly be parsed into entry.updatedDate
        assert entry0.updatedDate != null
        //since only updated tag, entry.publishedDate is null
        assert entry0.publishedDate == null
    }

}
