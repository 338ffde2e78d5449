/*
 * A partner site whose actions (such as SEARCH) the marketplace calls.
 */
package org.mitre.simplec2.marketplace

@grails.persistence.Entity
class Partner {

    String name
    String description
    String homepageUrl

    static hasMany = [partnerActions: PartnerAction]
}
