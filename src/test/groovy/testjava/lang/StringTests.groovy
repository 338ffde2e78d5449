/*
 * Checks Groovy's String.replaceAll on chained substitutions, a placeholder replaced through a map
 * lookup, and angle-bracket escaping; setUp and tearDown only delegate to the base class.
 */
package testjava.lang

import grails.test.GrailsUnitTestCase

public class StringTests extends GrailsUnitTestCase {
	
	@Override
	protected void setUp() {
		super.setUp()
	}

	@Override
	protected void tearDown() {
		super.tearDown()
	}

	public void test_replaceAll_String_String() {
		def simpleString = 'abc123xyz'
		// Each replaceAll returns a new string, so chaining turns 'abc123xyz' into 'mbc123xyz',
		// then 'mbc123xy2'.
		assert "mbc123xy2" == simpleString.replaceAll( "a", "m" ).replaceAll( "z", "2" )
		
		def queryParamBefore = 'where:parent.[rem:name] LIKE "%_#search_param_any_text#_%"'
		def queryParamAfter = 'where:parent.[rem:name] LIKE "%searchAnyText%"'
		def replaceMap = ['_#search_param_any_text#_': 'searchAnyText']
		// The first argument is a regex, but '_' and '#' are not special there, so it matches
		// literally.
		assert queryParamAfter == queryParamBefore.replaceAll( '_#search_param_any_text#_', replaceMap['_#search_param_any_text#_'] )
		
		def simplexml = '<breakfast_menu />'
		assert "&lt;breakfast_menu /&gt;" == simplexml.replaceAll( "<", "&lt;" ).replaceAll( ">", "&gt;" )
		
		// The backslash keeps this triple-quoted GString from treating $5.95 as interpolation.
		def xmlString = """ <breakfast_menu>
								<food>
									<name>Belgian Waffles</name>
									<price currency="US">\$5.95</price>
									<description>
									two of our famous Belgian Waffles with plenty of real maple syrup
									</description>
									<calories>650</calories>
								</food>
								</breakfast_menu>"""
	}
}
