/*
 * Tests splitting one list's integers into negatives, evens and odds in a single pass.
 */
package testgroovy

import grails.test.GrailsUnitTestCase

class ListTests extends GrailsUnitTestCase {
    protected void setUp() {
        super.setUp()
    }

    protected void tearDown() {
        super.tearDown()
    }

    void test_3way_separator() {
        def list = [-2,-1,0,1,2,3,4,5]
        def negs = [], evens = [], odds = []

        list.each {
            // Return just ends this element's closure call; checking the sign first keeps -2 out
            // of evens.
            if (it < 0) return negs << it
            if (it % 2 == 0) return evens<<it
            return odds<<it
        }

        assert negs == [-2,-1]
        assert evens == [0,2,4]
        assert odds == [1,3,5]
    }
}
