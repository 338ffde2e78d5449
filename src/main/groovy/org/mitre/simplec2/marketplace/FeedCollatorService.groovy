/*
 * Collates two syndication feeds into a new RSS 2.0 feed. Entries are matched by normalized link
 * (a null link matches a null link) and collapse to one; a null or empty property of the kept
 * entry is filled from the other, and the other's foreign markup is added unless the kept entry
 * already holds an element of the same prefix and name. The input feeds are never changed.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndEntry
import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.feed.synd.SyndFeedImpl

class FeedCollatorService {

    static transactional = false

    static String kDefaultTitle = 'Collated feed'

    /** the entry properties, besides description, that are filled from a matching entry when null or empty */
    static List kMergedProperties = ['title', 'uri', 'author', 'publishedDate', 'updatedDate']

    /**
     * Trims surrounding whitespace and drops one trailing '/'.
     */
    static String normalizeLink(String link) {
        String s = link?.trim()
        s?.endsWith('/') ? s.substring(0, s.length() - 1) : s
    }

    SyndFeed collate(SyndFeed a, SyndFeed b) {
        SyndFeed feed = new SyndFeedImpl()
        feed.feedType = 'rss_2.0'
        feed.title = a?.title ?: b?.title ?: kDefaultTitle
        feed.link = a?.link ?: b?.link ?: ''
        feed.description = a?.description ?: b?.description ?: feed.title

        List entries = []
        [a, b].each { SyndFeed side ->
            side?.entries?.each { SyndEntry entry ->
                SyndEntry kept = entries.find { normalizeLink(it.link) == normalizeLink(entry.link) }
                if (kept == null)
                    entries << entry.clone()
                else
                    merge(kept, entry)
            }
        }
        feed.entries = entries
        feed
    }

    private void merge(SyndEntry kept, SyndEntry other) {
        kMergedProperties.each { p ->
            def value = other[p]
            if (!kept[p] && value)
                kept[p] = value instanceof Cloneable ? value.clone() : value
        }
        if (!kept.description?.value && other.description?.value)
            kept.description = other.description.clone()

        List markup = kept.foreignMarkup
        List added = other.foreignMarkup.findAll { e ->
            !markup.any { it.namespacePrefix == e.namespacePrefix && it.name == e.name }
        }
        kept.foreignMarkup = markup + added*.clone()
    }
}
