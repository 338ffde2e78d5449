/*
 * One action of a partner: the request baseUrl + actionPath + '?' + queryParams.
 */
package org.mitre.simplec2.marketplace

@grails.persistence.Entity
class PartnerAction {

    Act act
    String name
    String baseUrl
    String actionPath
    String queryParams

    static belongsTo = [partner: Partner]

    enum Act {
        SEARCH
    }
}
