/*
 * Sorts the entries of a syndication feed into four lists (matched, unmatched, other, error) and
 * returns them in a map. One method looks for a trimmed, lowercased string in each entry's title
 * or description text. The other passes each titled entry to a caller-supplied closure. Both keep
 * feed order within each list, and neither ever fills the error list.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.feed.synd.SyndEntry
import com.sun.syndication.feed.synd.SyndFeed

/**
 * ----------------------------------------------------------------------------
 * filter SyndEntry from an SyndFeed
 *
 * Note: the entries are taken from syndFeed.entries.
 *
 * Note: main java filter field is:
 *           syndEntry.title
 *         those with an empty 'title' are returned in the 'other' bucket
 *
 * ----------------------------------------------------------------------------
 *
 */
class ItemFilterService
{

    // Grails reads this flag and does not wrap this service's methods in transactions.
    def static transactional = false

    /**
     * a utility routine - perform a search of an RSS/Atom item's Title and Description for the text stored in criteria
     * Note: the text is smashed to lowercase and .trim() is also called.
     *
     * @param inList (Sun RSS Feed wrapper)
     * @param criteria             (the text to look for)
     * @return Map with items:
     *          'matched'   -> items with the text found
     *          'unmatched' -> items without the text
     *          'other'     -> items with neither title nor description
     *          'error'     -> always empty
     */
    Map filter_title_and_description_compareIgnoreCase(SyndFeed inList, String criteria)
    {
        def matched   = []
        def unmatched = []
        def other     = []
        def error     = []

        // Criteria must not be null. An empty or blank criteria matches every entry that has text.
        // For example, "  JUnit " becomes "junit", which matches the title "JUnit tests".
        String str = criteria.trim().toLowerCase()
        println str

        // Inside this closure, return skips to the next entry instead of leaving the method.
        inList.entries.each { SyndEntry entry  ->

            if( !entry.title && !entry.description?.value )
            {
                other << entry
                return  // return  == continue
            }

            // Each safe-navigation chain tolerates an entry with only one of the two fields. A
            // title hit skips the description check.
            if( entry.title?.toLowerCase()?.contains( str )  // title
             || entry.description?.value?.toLowerCase()?.contains( str )  // description (entry.description.value)
               )
                        matched << entry
            else
                    unmatched << entry
        }

        def returnMap = [ matched:matched, unmatched:unmatched, other:other, error:error ]
        println "    returnMap:  matched:${returnMap['matched'].size()}  unmatched:${returnMap['unmatched'].size()}  other:${returnMap['other'].size()}  error:${returnMap['error'].size()}"
        return returnMap
    }

    /**
     * filter( inList, criteria)
     *
     * Takes a SunSyndFeed and sorts its items into 4 lists:
     * <ul>
     *    <li>matched - items where criteria returned 'true'   </li>
     *    <li>unmatched - items where criteria returned 'false' </li>
     *    <li>other - items with an empty title </li>
     *    <li>error - always empty </li>
     * </ul>
     *
     *
     * filter( syndFeed, {it.title.contains('JUnit')} )
     *
     * @param inList
     * @param criteria = { SyndEntry -> return boolean }
     * @return
     */
    Map filter(SyndFeed inList, Closure criteria)
    {
        def matched   = []
        def unmatched = []
        def other     = []
        def error     = []

        inList.entries.each { SyndEntry entry  ->

            if( !entry.title )
            {
                other << entry
                return  // return == continue, now go to next entry
            }

            // The closure's result is judged by Groovy truth. An exception it throws leaves filter
            // entirely.
            if( criteria(entry) )
                matched << entry
            else
                unmatched << entry
        }

        // The keys match the first method's map, so callers can read either result the same way.
        return [matched:matched, unmatched:unmatched, other:other, error:error]
    }
}
