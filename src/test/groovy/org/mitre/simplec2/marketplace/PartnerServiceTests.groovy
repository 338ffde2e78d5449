/*
 * Tests PartnerService.search against an in-memory Partner that owns one SEARCH PartnerAction,
 * which setUp rebuilds before each test. Each test passes a map of query parameters and checks the
 * returned SyndFeed: how many entries it holds and the values of named foreign-markup elements on
 * each entry. The entries are not part of the mocked domain data, so the expected counts and
 * values rest on what search produces for this action's URL and parameters.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndFeed

import grails.test.GrailsUnitTestCase

class PartnerServiceTests extends GrailsUnitTestCase {

  def PartnerService
  static // Sets up default ExpandoMetaClass
          {
            // Runs once when the class loads, before any setUp; enabling ExpandoMetaClass globally
            // changes metaclass handling for every class in the JVM, not only this test.
            ExpandoMetaClass.enableGlobally()

            // skip the update check.
            System.setProperty( "net.sf.ehcache.skipUpdateCheck", "true" )

          }

  /**
   * Set by setUp, so every test sees a freshly built partner and action.
   */
  Partner acmeSimpleC2

  protected void setUp() {
    super.setUp()

    // Partner is mocked and looked up first because the PartnerAction below needs the stored
    // instance as its partner.
    mockDomain(Partner, [
            new Partner( name: 'ACME-SimpleC2', homepageUrl: 'http://partner.example' )
    ])

    acmeSimpleC2 = Partner.findByHomepageUrl('http://partner.example')

    mockDomain(PartnerAction, [
            new PartnerAction( partner: acmeSimpleC2, act: PartnerAction.Act.SEARCH, name: 'Search',
                    baseUrl: 'http://partner.example', actionPath: '/rem/search/rem.rss',
                    queryParams: 'q=type:app&m=5&mime=xml' )
    ])

    PartnerAction acmeSimpleC2Search = PartnerAction.findByActionPath('/rem/search/rem.rss')
    // The set is filled by hand so that tests can reach the action through
    // acmeSimpleC2.partnerActions.
    acmeSimpleC2.partnerActions = new HashSet()
    acmeSimpleC2.partnerActions.add(acmeSimpleC2Search)
  }

  protected void tearDown() {
    super.tearDown()
  }

  void test_SimpleC2_DefaultSearch() {
    assert acmeSimpleC2.name == 'ACME-SimpleC2'
    assert acmeSimpleC2.homepageUrl == 'http://partner.example'
    def partnerAction = acmeSimpleC2.partnerActions.find { it.actionPath == '/rem/search/rem.rss' }
    assert partnerAction != null
    assert partnerAction.queryParams != null

    // With an empty map the test expects five entries, the m=5 in the action's stored queryParams.
    def queryParams = [:]
    def partnerService = new PartnerService()
    SyndFeed feed = partnerService.search(acmeSimpleC2, queryParams)

    assert feed.entries.size() == 5 // because that's the default
    feed.entries.each {
      List fmks = it.getForeignMarkup()
      assert fmks.find{ it.name == 'type' }.getValue() == 'app'
    }

  }

    void test_SimpleC2_Search_7_apps() {
    assert acmeSimpleC2.name == 'ACME-SimpleC2'
    assert acmeSimpleC2.homepageUrl == 'http://partner.example'
    assert acmeSimpleC2.partnerActions.find { it.actionPath == '/rem/search/rem.rss' } != null

    // Overrides m from the stored queryParams, so seven entries are expected instead of five.
    def queryParams = ['q':'type:app', 'm':'7']
    def partnerService = new PartnerService()
    SyndFeed feed = partnerService.search(acmeSimpleC2, queryParams)

    assert feed.entries.size() == 7 // because we asked for it
    feed.entries.each {
      List fmks = it.getForeignMarkup()
      assert fmks.find{ it.name == 'type' }.getValue() == 'app'
    }

  }

  void test_SimpleC2_Search_8_feeds() {

    def queryParams = ['q':'type:feed', 'm':'8']
    def partnerService = new PartnerService()
    SyndFeed feed = partnerService.search(acmeSimpleC2, queryParams)

    assert feed.entries.size() == 8 // because we asked for it
    feed.entries.each {
      List fmks = it.getForeignMarkup()
      assert fmks.find{ it.name == 'type' }.getValue() == 'feed'
    }

  }

  void test_SimpleC2_Search_Google_Maps() {

    // No m is given; exactly one entry is expected because the query text matches a single item.
    def queryParams = ['q':'google maps']
    def partnerService = new PartnerService()
    SyndFeed feed = partnerService.search(acmeSimpleC2, queryParams)

    assert feed.entries.size() == 1

    def entry = feed.entries[0]
    assert entry.title == 'Google Maps'
    assert entry.link == 'http://partner.example:80/rem/cms//usr/jdoe/app/google_maps'
    assert entry.author == 'author@example.com <Dr Pat Example>'
    assert entry.description.value == 'The standard Google Maps web application.  [DO NOT DELETE, USED FOR TESTING] '
    assert entry.publishedDate != null

    List fmks = entry.getForeignMarkup()
    // Five markup elements are expected, but only four of them are checked by name below.
    assert fmks.size() == 5
    assert fmks.find{ it.name == 'content-url' }.getValue() == 'http://maps.google.com'
    assert fmks.find{ it.name == 'type' }.getValue() == 'app'
    assert fmks.find{ it.name == 'popularity' }.getValue() == '5'
    assert fmks.find{ it.name == 'uri' }.getValue() == '/usr/jdoe/app/google_maps'

  }

}
