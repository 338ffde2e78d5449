/*
 * Grails unit test case whose class-load block enables ExpandoMetaClass globally and sets an
 * ehcache system property before any test runs.
 */
package org.mitre.simplec2.marketplace

import grails.test.GrailsUnitTestCase

class ReflectionServiceTests extends GrailsUnitTestCase {

    static {ExpandoMetaClass.enableGlobally(); System.setProperty('net.sf.ehcache.skipUpdateCheck', 'true')}

    protected void setUp() {
        super.setUp()
    }

    protected void tearDown() {
        super.tearDown()
    }

    void testSomething() {
    }
}
