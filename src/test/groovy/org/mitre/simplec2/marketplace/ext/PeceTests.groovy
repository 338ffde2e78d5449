/*
 * Tests that the ROME library parses PeCE performance-profile RSS feeds. One test reads a local
 * sample file and checks the feed metadata and the ResponseTime elements of an entry. Two others
 * fetch live feeds from a metadata search endpoint with one or two uid query parameters and check
 * entry counts and order. Each live request URL joins the server and path fields.
 */
package org.mitre.simplec2.marketplace.ext

import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedInput

import grails.test.GrailsUnitTestCase

public class PeceTests extends GrailsUnitTestCase {
  /**
   * The reader is opened when the test instance is built and is used up by one build call. Its
   * relative path resolves against the working directory, so tests must run from the project root.
   */
  Reader rss20reader = new FileReader('test/unit/org/mitre/simplec2/marketplace/testfiles/PECE_rss.xml')

  def default_server = "http://feeds.example:8080"
  def default_searchPath = "/PeCE/getMetadata"


  protected void setUp() {
    super.setUp()
  }

  protected void tearDown() {
    rss20reader.close()
    super.tearDown()
  }

  void testMockFile() {
    def syndfeed = new SyndFeedInput()
    SyndFeed feed = syndfeed.build(rss20reader)

    assert feed.title == 'PeCE'
    assert feed.link == 'http://profiles.example/pece/search/pece.rss'
    assert feed.description == 'Component Performance Profiles'
    assert feed.entries?.size() == 2

    // Index 1 is the second of the two entries asserted above.
    def entry = feed.entries[1]
    assert entry.title.contains("google")
    assert entry.link.contains("http://www.google.com")
    assert entry.description.value.contains("PeCE performance profile information")
    List fmks = entry.getForeignMarkup() // should be a list of elements

    // Foreign markup holds elements ROME did not map to standard RSS fields. Filtering by name
    // keeps the three ResponseTime elements, expected in average, minimum, maximum order.
    def responseTimes = fmks.findAll { it.name == 'ResponseTime'}
    assert responseTimes.size() == 3
    assert responseTimes[0].attributes.size() == 2
    assert responseTimes[0].attributes.find {it.name == 'statistic'}.value == 'average'
    assert responseTimes[0].attributes.find {it.name == 'unit'}.value == 'seconds'
    assert responseTimes[0].value == '1.778' // average
    assert responseTimes[1].attributes.find {it.name == 'statistic'}.value == 'minimum'
    assert responseTimes[1].value == '0.000' // min
    assert responseTimes[2].attributes.find {it.name == 'statistic'}.value == 'maximum'
    assert responseTimes[2].value == '6.623' // max
    fmks.each { println it; println " value: " + it.getValue()}

    entry = feed.entries[1]
    assert entry.title.contains("google")
  }

  void testGetOne() {
    def url = default_server+default_searchPath+'?uid=http://www.google.com'
    def syndfeed = new SyndFeedInput()
    // This needs network access to the server, since withReader reads the HTTP response directly.
    SyndFeed feed = new URL(url).withReader { syndfeed.build(it) }
    feed.entries.each {
      println " -> ${it} "
    }
    assert feed.title == 'PeCE'
    assert feed.link == 'http://profiles.example/pece/search/pece.rss'
    assert feed.description == 'Component Performance Profiles'

    // there can be only one (entry)
    assert feed.entries?.size() == 1
    def entry = feed.entries[0]
    assert entry.title.contains("http://www.google.com")
    assert entry.link.contains("http://www.google.com")
    assert entry.description.value.contains("PeCE performance profile information for ")

    List fmks = entry.getForeignMarkup() // should be a list of elements
  }

  void testGet2() {
    // Repeating uid asks for two entries. The assertions expect them in request order, so yahoo is
    // at index 1.
    def url = default_server+default_searchPath+'?uid=http://www.google.com&uid=http://www.yahoo.com'
    def syndfeed = new SyndFeedInput()
    SyndFeed feed = new URL(url).withReader { syndfeed.build(it) }
    feed.entries.each {
      println " -> ${it} "
    }
    assert feed.title == 'PeCE'
    assert feed.link == 'http://profiles.example/pece/search/pece.rss'
    assert feed.description == 'Component Performance Profiles'

    assert feed.entries?.size() == 2
    def entry = feed.entries[1]
    assert entry.title.contains("http://www.yahoo.com")
    assert entry.link.contains("http://www.yahoo.com")
  }


  void testPostOne() {
  }

}
