/*
 * Grails controller unit test case for RESTController. setUp and tearDown only delegate to the
 * base class, and testSomething holds no assertions.
 */
package org.mitre.simplec2.marketplace

import grails.test.ControllerUnitTestCase

/**
 * RESTController tests
 */
class RESTControllerTests extends ControllerUnitTestCase {

    /**
     * Constructor
     */
    RESTControllerTests() {

    }

    protected void setUp() {
        super.setUp()
    }

    protected void tearDown() {
        super.tearDown()
    }

    /**
     * Test something...
     */
    void testSomething() {

    }

}
