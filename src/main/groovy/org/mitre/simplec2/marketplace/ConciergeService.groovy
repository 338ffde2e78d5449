/*
 * Searches each partner and folds the partner feeds into one collated feed.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndFeed

class ConciergeService {

    static transactional = false

    SyndFeed collate(List partners, queryParams) {
        def collator = new FeedCollatorService()
        def partnerService = new PartnerService()
        partners.inject(collator.collate(null, null)) { SyndFeed feed, Partner partner ->
            collator.collate(feed, partnerService.search(partner, queryParams))
        }
    }
}
