/*
 * Builds a Partner with a single SEARCH PartnerAction wired both ways, then checks that the fields
 * round-trip and that the action's query string parses into a map that can be changed. setUp
 * rebuilds both objects before each test, so the test starts from fresh instances.
 */
package org.mitre.simplec2.marketplace

import grails.test.GrailsUnitTestCase
import org.mitre.groovy.gdk.MapUtils

class PartnerActionTests extends GrailsUnitTestCase {
    static {
        // Runs once when the class loads, so metaclass changes reach every class, including ones
        // created after this point.
        ExpandoMetaClass.enableGlobally()

        // Ehcache reads this property at startup, so it must be set before any test sets up the
        // framework.
        System.setProperty("net.sf.ehcache.skipUpdateCheck", "true")
    }

    Partner acme
    PartnerAction search

    @Override
    protected void setUp() {
        super.setUp()
        acme = new Partner()
        acme.name = 'ACME-SimpleC2 Test'
        acme.description = 'description'
        acme.homepageUrl = 'http://partner.example:8080'

        search = new PartnerAction()
        search.partner = acme
        search.act = PartnerAction.Act.SEARCH
        search.name = 'ACME-SimpleC2 Search'
        search.baseUrl = 'http://partner.example:8080'
        search.actionPath = '/rem/search/rem.rss'
        search.queryParams = 'q=type%3Aapp&m=5&mime=xml'

        // Links the partner back to the action, so finding an action by act locates it.
        acme.partnerActions = new HashSet<PartnerAction>()
        acme.partnerActions.add(search)
    }

    @Override
    protected void tearDown() {
        super.tearDown()
    }

    void testBasic() {
        assert acme.name == 'ACME-SimpleC2 Test'
        assert acme.description == 'description'
        assert acme.homepageUrl == 'http://partner.example:8080'
        assert acme.partnerActions.find { it.act == PartnerAction.Act.SEARCH } == search

        assert search.partner == acme
        assert search.act == PartnerAction.Act.SEARCH
        assert search.name == 'ACME-SimpleC2 Search'
        assert search.baseUrl == 'http://partner.example:8080'
        assert search.actionPath == '/rem/search/rem.rss'
        assert search.queryParams == 'q=type%3Aapp&m=5&mime=xml'
        assert acme.partnerActions.find { it.act == PartnerAction.Act.SEARCH }.baseUrl == search.baseUrl

        assert acme.id != 0

        // Values keep their percent-encoding, so 'q=type%3Aapp' yields q:'type%3Aapp' and not
        // 'type:app'.
        def  map = MapUtils.stringToMap(search.queryParams, '=', '&') // parse the query string into its component parts
        assert map.q == 'type%3Aapp'
        assert map['m'] == '5'
        assert map['mime'] == 'xml'

        map.q = 'abc'              // try changing a query param
        assert map == [q:'abc', m:'5', mime:'xml']    // verify the change took
    }
}
