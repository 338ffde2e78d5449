/*
 * Lookups in ROME syndication feeds: entries by normalized link, and an entry's foreign markup by
 * namespace prefix and element name.
 */
package org.mitre.groovy.gdk

import com.sun.syndication.feed.synd.SyndEntry
import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedOutput
import org.mitre.simplec2.marketplace.FeedCollatorService

class RomeUtils {

    /** renderString format: the whole feed as XML of its feed type */
    static final int kFull = 0

    static List getEntries(SyndFeed feed, String link) {
        String normalized = FeedCollatorService.normalizeLink(link)
        feed.entries.findAll { FeedCollatorService.normalizeLink(it.link) == normalized }
    }

    static SyndEntry getFirstEntry(SyndFeed feed, String link) {
        getEntries(feed, link)[0]
    }

    static String renderString(SyndFeed feed, int format) {
        format == kFull ? new SyndFeedOutput().outputString(feed) : feed.toString()
    }

    static List getForeignMarkupTags(SyndEntry entry, String prefix) {
        entry.foreignMarkup.findAll { it.namespacePrefix == prefix }
    }

    static List getForeignMarkupValues(SyndEntry entry, String prefix, String name) {
        getForeignMarkupTags(entry, prefix).findAll { it.name == name }*.value
    }

    static String getFirstForeignMarkupValue(SyndEntry entry, String prefix, String name) {
        getForeignMarkupValues(entry, prefix, name)[0]
    }
}
