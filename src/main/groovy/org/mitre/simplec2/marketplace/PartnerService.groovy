/*
 * Runs a partner's SEARCH action: its stored query parameters, overridden by the given ones, are
 * sent to baseUrl + actionPath through NetworkProxyService, and the reply is parsed as a feed.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedInput
import org.mitre.groovy.gdk.MapUtils

class PartnerService {

    static transactional = false

    /**
     * @param queryParams a Map of parameters that override the stored ones; an empty List means none
     */
    SyndFeed search(Partner partner, queryParams) {
        PartnerAction action = partner.partnerActions.find { it.act == PartnerAction.Act.SEARCH }
        Map params = MapUtils.stringToMap(action.queryParams, '=', '&')
        if (queryParams)
            params.putAll(queryParams)
        String query = params.collect { k, v -> URLEncoder.encode(k, 'UTF-8') + '=' + URLEncoder.encode(v ?: '', 'UTF-8') }.join('&')
        URL url = new URL(action.baseUrl + action.actionPath + '?' + query)
        new SyndFeedInput().build(NetworkProxyService.getBufferedReader(url))
    }
}
