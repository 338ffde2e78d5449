/*
 * Unit-tests the Partner domain class: setUp builds a populated Partner before each test, and
 * testBasic checks that the assigned fields read back unchanged and that partnerActions stays
 * unset.
 */
package org.mitre.simplec2.marketplace

import grails.test.GrailsUnitTestCase

class PartnerTests extends GrailsUnitTestCase {

	// Defines object under test
	Partner acmeSimpleC2

	protected void setUp() {
		// The GrailsUnitTestCase setup runs first, so its harness is ready before the Partner is
		// built.
		super.setUp()
		
		// Instantiate and wire-up objects that will be used by each test case.
		// Note that each test case will get a new instance of Partner,
		// so we don't need to worry about restoring to a clean state.
		// However, if we were changing some 'global' data (i.e., data that is
		// persisted across test cases) we would need to take additional
		// precaution.
		this.acmeSimpleC2 = new Partner()
		this.acmeSimpleC2.name = 'ACME-Simplec2'
		this.acmeSimpleC2.description = 'description'
		this.acmeSimpleC2.homepageUrl = 'http://acme-simplec2.example:8080'
	}

	protected void tearDown() {
		super.tearDown()
		
		// Currently don't need to clean-up anything
	}

	/**
	 * A test case to verify basic functionality of the Partner domain class
	 */
	void testBasic() {
		assert acmeSimpleC2.name == "ACME-Simplec2"
		assert acmeSimpleC2.description == "description"
		assert acmeSimpleC2.homepageUrl == "http://acme-simplec2.example:8080"
		// No actions were ever assigned, so the property stays null rather than an empty
		// collection.
		assert acmeSimpleC2.partnerActions == null
	}

}
