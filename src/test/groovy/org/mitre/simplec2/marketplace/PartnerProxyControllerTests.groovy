/*
 * Grails controller unit test case whose static block runs once when the class loads, so both
 * settings are in place before any test runs.
 */
package org.mitre.simplec2.marketplace

import grails.test.ControllerUnitTestCase

class PartnerProxyControllerTests extends ControllerUnitTestCase {
	static {// enable ExpandoMetaClass globally and skip the ehcache update check
		ExpandoMetaClass.enableGlobally()
		System.setProperty("net.sf.ehcache.skipUpdateCheck", "true")
	}

	protected void setUp() {
		super.setUp()
	}

	protected void tearDown() {
		super.tearDown()
	}

	public void testSomething() {

	}
}
