/*
 * Exercises FeedCollatorService, which collates two ROME SyndFeeds into a new feed, and checks the
 * result through RomeUtils lookups that find entries by link. Five RSS fixture files are opened as
 * readers when the test object is built, and setUp parses them into the SyndFeed fields. The tests
 * cover link normalization, null inputs, merging a feed with itself, collapsing entries that share
 * a link, keeping the input feeds unchanged, filling in missing properties, carrying over foreign
 * markup, and repeated collation with partner feeds that add namespaced data.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndFeed
import com.sun.syndication.io.SyndFeedInput
import grails.test.GrailsUnitTestCase
import org.mitre.groovy.gdk.RomeUtils

class FeedCollatorServiceTests extends GrailsUnitTestCase {
  static {
    // The static block runs once when the class loads, before any test, so metaclass changes apply
    // to every class and Ehcache skips its online update check whenever a cache manager starts.
    ExpandoMetaClass.enableGlobally()
    System.setProperty('net.sf.ehcache.skipUpdateCheck', 'true')
  }

  def FeedCollatorService
  /**
   * These paths are relative to the working directory, so the tests must run from the project
   * root; a missing file makes FileReader throw while the test object is being built, before
   * setUp.
   */
  Reader test1Reader = new FileReader("test/unit/org/mitre/simplec2/marketplace/testfiles/collator_test1_rss.xml")
  Reader test2Reader = new FileReader("test/unit/org/mitre/simplec2/marketplace/testfiles/collator_test2_rss.xml")
  Reader peceReader = new FileReader("test/unit/org/mitre/simplec2/marketplace/testfiles/PECE_rss.xml")
  Reader augdatsReader = new FileReader("test/unit/org/mitre/simplec2/marketplace/testfiles/AugmentedData_rss.xml")
  Reader rem2allReader = new FileReader("test/unit/org/mitre/simplec2/marketplace/testfiles/rem2_all_rss.xml")

  /**
   * One SyndFeedInput parses all five fixtures, and setUp reads each reader once.
   */
  def syndfeedinput = new SyndFeedInput()
  SyndFeed test1Feed
  SyndFeed test2Feed
  SyndFeed peceFeed
  SyndFeed augdatsFeed
  SyndFeed rem2allFeed

  protected void setUp() {
    super.setUp()
    test1Feed = syndfeedinput.build(test1Reader)
    test2Feed = syndfeedinput.build(test2Reader)
    peceFeed = syndfeedinput.build(peceReader)
    augdatsFeed = syndfeedinput.build(augdatsReader)
    rem2allFeed = syndfeedinput.build(rem2allReader)
  }

  protected void tearDown() {
    [test1Reader, test2Reader, peceReader, augdatsReader, rem2allReader]*.close()
    super.tearDown()
  }

  void test_normalizeLink() {
    def collator = new FeedCollatorService()

    assert collator.normalizeLink( "http://www.yahoo.com" ) == "http://www.yahoo.com"
    assert collator.normalizeLink( "    http://www.yahoo.com " ) == "http://www.yahoo.com"
    assert collator.normalizeLink( "\thttp://www.yahoo.com\n" ) == "http://www.yahoo.com"
    assert collator.normalizeLink( "\t\n  \t\nhttp://www.yahoo.com\t\n\t\n\t\n  \t\n" ) == "http://www.yahoo.com"

    assert collator.normalizeLink( "http://www.yahoo.com/" ) == "http://www.yahoo.com"
    assert collator.normalizeLink( "http://www.yahoo.com:8080/" ) == "http://www.yahoo.com:8080"

    assert collator.normalizeLink( "http://www.yahoo.com/abc" ) == "http://www.yahoo.com/abc"
    assert collator.normalizeLink( "http://www.yahoo.com/abc/" ) == "http://www.yahoo.com/abc"
    assert collator.normalizeLink( "http://www.yahoo.com:8080/abc/" ) == "http://www.yahoo.com:8080/abc"

    assert collator.normalizeLink( "https://www.yahoo.com" ) != "http://www.yahoo.com/abc"
  }

  /**
   * These are checks on the fixture itself: test1 has 7 entries, two of them share the yahoo link,
   * and the google author entry has an empty author. Later tests rely on those starting values.
   */
  void test_testfiles() {
    assert test1Feed.entries.size() == 7
    assert RomeUtils.getEntries( test1Feed, "http://www.yahoo.com" )?.size() == 2
    assert RomeUtils.getFirstEntry( test1Feed, "http://www.google.com/author" )?.author == ''
  }

  /**
   * Even with both inputs null, collate returns a feed with no entries and a non-empty title. With
   * one side null, the result is a new object and is equal whichever side is null. The duplicate
   * yahoo entries inside test1 still collapse to one.
   */
  void test_null_feeds() {
    def collator = new FeedCollatorService()

    SyndFeed feed00 = collator.collate(null, null)
    assert feed00 != null
    assert feed00.entries.size() == 0
    assert feed00.title.empty == false

    SyndFeed feed10 = collator.collate(test1Feed, null)
    SyndFeed feed01 = collator.collate(null, test1Feed)
    assert feed10 != test1Feed
    assert feed01 != test1Feed
    assert feed10 == feed01

    assert RomeUtils.getEntries( feed10, "http://www.yahoo.com" )?.size() == 1
    assert RomeUtils.getFirstEntry( feed10, "http://www.google.com/author" )?.author == ''
  }

  /**
   * Collating test1 with itself keeps one yahoo entry, and that entry keeps a single title instead
   * of repeating it.
   */
  void test_merge_with_self() {
    def collator = new FeedCollatorService()

    SyndFeed newFeed = collator.collate(test1Feed, test1Feed)

    assert RomeUtils.getEntries( newFeed, "http://www.yahoo.com" )?.size() == 1
    assert RomeUtils.getEntries( newFeed, "http://www.yahoo.com" )?.title.size() == 1
    assert RomeUtils.getEntries( newFeed, "http://www.yahoo.com" )?.title[0] == 'yahoo.com [same in test1 and test2]'
    assert RomeUtils.getFirstEntry( newFeed, "http://www.google.com/author" )?.author == ''
  }

  /**
   * The inputs hold two yahoo entries in test1 and one in test2, and the output holds one. The
   * empty author from test1 is replaced by test2's non-empty author.
   */
  void test_common_links_are_merged() {
    def collator = new FeedCollatorService()

    SyndFeed newFeed = collator.collate(test1Feed, test2Feed)

    assert RomeUtils.getEntries( test1Feed, "http://www.yahoo.com" )?.size() == 2
    assert RomeUtils.getEntries( test2Feed, "http://www.yahoo.com" )?.size() == 1
    assert RomeUtils.getEntries( newFeed, "http://www.yahoo.com" )?.size() == 1
    assert RomeUtils.getEntries( newFeed, "http://www.yahoo.com" )?.title.size() == 1
    assert RomeUtils.getEntries( newFeed, "http://www.yahoo.com" )?.title[0] == 'yahoo.com [same in test1 and test2]'

    assert RomeUtils.getFirstEntry( newFeed, "http://www.google.com/author" )?.author == "A. B. Calvin"
    assert RomeUtils.getEntries( newFeed, "http://www.google.com" )?.size() == 1
  }

  /**
   * collate must not mutate its inputs. Links are read raw with trim here instead of through
   * RomeUtils, so the checks see test1's own entries, which keep 7 entries and an empty author.
   * The merged author appears only in the new feed.
   */
  void test_orig_feeds_are_not_changed() {
    def collator = new FeedCollatorService()
    assert test1Feed.entries.size() == 7
    assert test1Feed.entries.findAll{ it?.link?.trim() == "http://www.google.com/author" }[0]?.author == ''

    SyndFeed newFeed = collator.collate(test1Feed, test2Feed)

    assert test1Feed.entries.findAll{ it?.link?.trim() == "http://www.google.com/author" }[0]?.author == ''
    assert test1Feed.entries.size() == 7

    def mergedAuthor1 = test1Feed.entries.findAll{ it?.link?.trim() == "http://www.google.com/author" }
    def mergedAuthor2 = test2Feed.entries.findAll{ it?.link?.trim() == "http://www.google.com/author" }
    def mergedAuthorN = newFeed.entries.findAll{ it?.link?.trim() == "http://www.google.com/author" }

    assert mergedAuthor1[0]?.author == ''
    assert mergedAuthor2[0]?.author == 'A. B. Calvin'
    assert mergedAuthorN[0]?.author == 'A. B. Calvin'
  }

  /**
   * Of test1's 7 entries, the two yahoo entries collapse, which leaves 6. The checks confirm that
   * each other link survives, including the one entry matched by a null link.
   */
  void test_did_not_lose_any_entries() {
    def collator = new FeedCollatorService()

    SyndFeed newFeed = collator.collate(test1Feed, test1Feed)
    // Prints the full rendering of the merged feed so a failing assertion can be traced.
    println("test_did_not_lose_any_entries():new feed=${RomeUtils.renderString(newFeed, RomeUtils.kFull)}")

    assert newFeed.entries.size() == 6
    assert RomeUtils.getEntries( newFeed, "http://www.yahoo.com" )?.size() == 1
    assert RomeUtils.getEntries( newFeed, "http://www.veryveryveryverylongurlthatisunique.com" )?.size() == 1
    assert RomeUtils.getEntries( newFeed, null )?.size() == 1
    assert RomeUtils.getEntries( newFeed, "http://www.google.com/author" )?.size() == 1
    assert RomeUtils.getEntries( newFeed, "http://www.google.com/superset" )?.size() == 1
    assert RomeUtils.getEntries( newFeed, "http://missingeverythingexceptlink.org" )?.size() == 1

  }
  
  /**
   * The superset entry starts with an empty author and a null description. After the merge both
   * come from test2: author 'A. B. Calvin' and description 'superset'.
   */
  void test_merge_properties() {
      assert RomeUtils.getEntries( test1Feed, "http://www.google.com/author" )[0]?.author == ''
      assert RomeUtils.getFirstEntry( test1Feed, "http://www.google.com/superset" )?.author == ''
      assert RomeUtils.getFirstEntry( test1Feed, "http://www.google.com/superset" )?.description == null

      def collator = new FeedCollatorService()
      SyndFeed newFeed = collator.collate(test1Feed, test2Feed)
      println("test_merge_properties():new feed=${RomeUtils.renderString(newFeed, RomeUtils.kFull)}")

      assert RomeUtils.getEntries( newFeed, "http://www.yahoo.com" ).size() == 1
      assert RomeUtils.getEntries( newFeed, "http://www.google.com" ).size() == 1

      assert RomeUtils.getFirstEntry( newFeed, "http://www.google.com/author" )?.author == 'A. B. Calvin'
      def entry = RomeUtils.getFirstEntry( newFeed, "http://www.google.com/superset" )
      assert entry?.author == 'A. B. Calvin'
      assert entry?.description?.getValue() == 'superset'
  }

  /**
   * Foreign markup from both feeds ends up on the one merged superset entry, across the rem,
   * im-plus and pece prefixes. The rem repository-url value is test2's URL.
   */
  void test_merge_foreign_markups1() {
    assert RomeUtils.getEntries( test1Feed, "http://www.google.com/author" )[0]?.author == ''
    assert RomeUtils.getFirstEntry( test1Feed, "http://www.google.com/superset" )?.author == ''

    def collator = new FeedCollatorService()
    SyndFeed newFeed = collator.collate(test1Feed, test2Feed)
    println("test_merge_foreign_markups1():new feed=${RomeUtils.renderString(newFeed, RomeUtils.kFull)}")

    assert RomeUtils.getEntries( newFeed, "http://www.google.com/superset" ).size() == 1

    def entry = RomeUtils.getFirstEntry( newFeed, "http://www.google.com/superset" )
    assert entry?.author == 'A. B. Calvin'
    assert entry?.description?.getValue() == 'superset'

    assert RomeUtils.getFirstForeignMarkupValue( entry, 'rem', 'repository-behavior' ) == 'none'
    assert RomeUtils.getFirstForeignMarkupValue( entry, 'rem', 'repository-url' ) == 'http://feeds.example:8080/rem2/cms/test/xml-test2'
    assert RomeUtils.getFirstForeignMarkupValue( entry, 'im-plus', 'performance' ) == '3'
    assert RomeUtils.getFirstForeignMarkupValue( entry, 'pece', 'performance' ) == '92'
  }

  /**
   * Collating with the PECE feed leaves the yahoo entry with three rem tags and one pece tag, and
   * its empty author stays empty.
   */
  void test_augmented_data_partner() {
      def collator = new FeedCollatorService()
      SyndFeed newFeed = collator.collate(test1Feed, peceFeed)

      def yahooEntries = RomeUtils.getEntries( newFeed, "http://www.yahoo.com" )
      assert yahooEntries.size() == 1
      assert yahooEntries[0].author == ''
      assert RomeUtils.getForeignMarkupTags( yahooEntries[0], "rem" ).size() == 3
      assert RomeUtils.getForeignMarkupValues( yahooEntries[0], "rem", "repository-url" )[0] == 'http://feeds.example:8080/rem2/cms/simplec2/redirect'
      assert RomeUtils.getForeignMarkupTags( yahooEntries[0], "pece" ).size() == 1
      assert RomeUtils.getForeignMarkupValues( yahooEntries[0], "pece", "ResponseTime" )[0] == '-999.990'

      // Collating the merged feed with PECE a second time adds no entries and no duplicate tags,
      // so repeating a partner merge leaves the result unchanged.
      SyndFeed newFeed2 = collator.collate(newFeed, peceFeed)
      yahooEntries = RomeUtils.getEntries( newFeed2, "http://www.yahoo.com" )
      assert newFeed.entries.size() == newFeed2.entries.size()
      assert RomeUtils.getForeignMarkupTags( yahooEntries[0], "rem" ).size() == 3
      assert RomeUtils.getForeignMarkupValues( yahooEntries[0], "rem", "repository-url" )[0] == 'http://feeds.example:8080/rem2/cms/simplec2/redirect'
      assert RomeUtils.getForeignMarkupTags( yahooEntries[0], "pece" ).size() == 1
      assert RomeUtils.getForeignMarkupValues( yahooEntries[0], "pece", "ResponseTime" )[0] == '-999.990'

      // This merge starts again from newFeed, not newFeed2. The AugmentedData feed adds one adata
      // tag, popularity '4', while the rem and pece tags and the entry count stay the same.
      SyndFeed newFeed3 = collator.collate(newFeed, augdatsFeed)
      println(RomeUtils.renderString(newFeed3, RomeUtils.kFull))
      yahooEntries = RomeUtils.getEntries( newFeed3, "http://www.yahoo.com" )
      assert newFeed.entries.size() == newFeed3.entries.size()
      assert RomeUtils.getForeignMarkupTags( yahooEntries[0], "rem" ).size() == 3
      assert RomeUtils.getForeignMarkupValues( yahooEntries[0], "rem", "repository-url" )[0] == 'http://feeds.example:8080/rem2/cms/simplec2/redirect'
      assert RomeUtils.getForeignMarkupTags( yahooEntries[0], "pece" ).size() == 1
      assert RomeUtils.getForeignMarkupValues( yahooEntries[0], "pece", "ResponseTime" )[0] == '-999.990'
      assert RomeUtils.getForeignMarkupTags( yahooEntries[0], "adata" ).size() == 1
      assert RomeUtils.getFirstForeignMarkupValue( yahooEntries[0], "adata", "popularity" ) == '4'
  }
}
