/*
 * Runs PartnerService and ConciergeService against the REM search stand-in of stubs/ on a free
 * port of this machine, with no proxy_http setting.
 */
package org.mitre.simplec2.marketplace

import grails.test.GrailsUnitTestCase
import stubs.RemStub

class PartnerServiceStubTests extends GrailsUnitTestCase {

    RemStub rem
    Partner partner

    protected void setUp() {
        super.setUp()
        rem = new RemStub().start(0)
        mockDomain(SystemNetworkSetting, [])
        mockDomain(Partner, [new Partner(name: 'ACME-SimpleC2', homepageUrl: 'http://localhost')])
        partner = Partner.findByName('ACME-SimpleC2')
        mockDomain(PartnerAction, [new PartnerAction(partner: partner, act: PartnerAction.Act.SEARCH, name: 'Search',
                baseUrl: "http://localhost:${rem.port}", actionPath: '/rem/search/rem.rss', queryParams: 'q=type:app&m=5&mime=xml')])
        // search looks for its action in partner.partnerActions, so the set is filled in by hand
        // after the mocks are built.
        partner.partnerActions = [PartnerAction.findByName('Search')] as Set
    }

    protected void tearDown() {
        rem.stop()
        super.tearDown()
    }

    private static List types(feed) {
        // Reads the rem:type foreign markup of each entry in feed order; an entry without it makes
        // find return null and the test fail.
        feed.entries.collect { e -> e.foreignMarkup.find { it.name == 'type' }.value }
    }

    void test_search_defaultAndOverridden() {
        // An empty list is false in Groovy, so only the stored q=type:app and m=5 apply: five app
        // entries.
        assert types(new PartnerService().search(partner, [])) == ['app'] * 5
        // Only m is overridden, so q stays type:app while the cap rises to 7.
        assert types(new PartnerService().search(partner, [m: '7'])) == ['app'] * 7
        assert types(new PartnerService().search(partner, [q: 'type:feed', m: '8'])) == ['feed'] * 8

        // Plain text in q is matched against titles and descriptions, so this relies on the seed
        // holding exactly one match.
        def maps = new PartnerService().search(partner, [q: 'google maps'])
        assert maps.entries*.title == ['Google Maps']
        assert maps.entries[0].foreignMarkup.find { it.name == 'content-url' }.value == 'http://maps.google.com'
    }

    void test_concierge_collate() {
        // Collating a single partner keeps its five entries as long as their links differ after
        // normalization, and the collated feed gets a title even when none is supplied.
        def feed = new ConciergeService().collate([partner], [])
        assert feed.title
        assert types(feed) == ['app'] * 5
    }
}
