/*
 * Tests Groovy's map filtering, splitting a fixed map's entries into matched, unmatched and other
 * lists, once with a hard-coded case-insensitive name comparison and then with a caller-supplied
 * predicate closure. Each test runs one filter over the shared map field and asserts the size of
 * every result list.
 */
package testgroovy

import grails.test.GrailsUnitTestCase

class ClosureTests extends GrailsUnitTestCase {

    /**
     * Keys mix strings and integers, so map[1] finds the integer key. The null value under '0'
     * always lands in other, leaving six entries to test, so a single-name match gives 1 matched
     * and 5 unmatched.
     */
    def map = ['0':null, 'a':'Alice', 'b':'Betty', 'man1':'Charles', 'man2':'Frank', 1:'GAL', 2:'GUY']

    protected void setUp() {
        super.setUp()
    }

    protected void tearDown() {
        super.tearDown()
    }

    // Entries with an empty value go to 'other'; the rest are split by a case-insensitive match on arg
    Map filter_title_compareToIgnoreCase(Map inMap, String arg) {
        def matched = []
        def unmatched = []
        def other = []
        def error = []
        inMap.each { e ->
            if (!e.value) { other << e; return }
            // toString lets the integer-keyed values compare too; a result of 0 means equal
            // ignoring case, so 'ALICE' matches but 'Ali' does not.
            if (e.value.toString().compareToIgnoreCase(arg) == 0) matched << e
            else unmatched << e
        }
        [matched:matched, unmatched:unmatched, other:other, error:error]
    }

    // Entries with an empty value go to 'other'; the rest are split by the given closure
    Map filter(Map inMap, Closure closure) {
        def matched = []
        def unmatched = []
        def other = []
        def error = []

        inMap.each { e ->
            if (!e.value) { other << e; return }
            // The closure receives the whole Map.Entry, hence it.value in the tests, and Groovy
            // truth of its result picks the list.
            if (closure(e)) matched << e
            else unmatched << e
        }
        [matched:matched, unmatched:unmatched, other:other, error:error]
    }

    void test_map() {
        assert map['a'] == 'Alice'
        assert map[1] == 'GAL'
    }

    void test_no_closure() {
        def results = filter_title_compareToIgnoreCase(map, 'Alice')
        assert results['matched'].size() == 1
        assert results['unmatched'].size() == 5
        assert results['other'].size() == 1
        assert results['error'].size() == 0
    }

    void test_1_inline_closure() {
        def results = filter(map, { it.value.toString().compareToIgnoreCase('Alice') == 0 })
        assert results['matched'].size() == 1
        assert results['unmatched'].size() == 5
        assert results['other'].size() == 1
        assert results['error'].size() == 0
    }

    void test_1_inline_closure_2_tests() {
        def results = filter(map, {
            // Either name matching counts, so Alice and Charles give 2 matched and 4 unmatched.
            it.value.toString().compareToIgnoreCase('alice') == 0 ||
                    it.value.toString().compareToIgnoreCase('charles') == 0 })
        assert results['matched'].size() == 2
        assert results['unmatched'].size() == 4
        assert results['other'].size() == 1
        assert results['error'].size() == 0
    }

    def isAlice = { it.value.toString().compareToIgnoreCase('Alice') == 0 }

    void test_1_def_closure() {
        def results = filter(map, isAlice)
        assert results['matched'].size() == 1
        assert results['unmatched'].size() == 5
        assert results['other'].size() == 1
        assert results['error'].size() == 0
    }

    def isNotNull = { it.value != null }
}
