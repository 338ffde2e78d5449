/*
 * Tests Grails' JSONBuilder output, Groovy's truth rules for null, false, zero and empty strings,
 * and json-lib's JsonSlurper parsing into a map.
 */
package testgroovy

import grails.test.GrailsUnitTestCase
import grails.web.JSONBuilder
import net.sf.json.groovy.JsonSlurper

class JSONTests extends GrailsUnitTestCase
{
	static{
		// Runs once at class load, before any test; the property stops Ehcache's update check.
		ExpandoMetaClass.enableGlobally()
		System.setProperty('net.sf.ehcache.skipUpdateCheck','true')
		}

	protected void setUp()
  	{super.setUp()}
	protected void tearDown()
  	{super.tearDown()}

  	void test_simple_json_encoding()
	{
		def builder = new JSONBuilder()
		def String a = 'abc'
		def result = builder.build {
			categories = ['a', 'b', 'c']
			title = 'Hello JSON'
			information = {
				pages = 10
			}
		}
		// Expected text assumes keys in assignment order, with the nested closure as an object.
		assert result.toString( false ) == '{"categories":["a","b","c"],"title":"Hello JSON","information":{"pages":10}}'
	}

	void test_jsonTruths(){
		assert null != false
		assert null != "null"
		assert null != 0
		assert null != ""

		assert false != "false"
		assert false != null
		assert false != 0
		assert false != -1
		assert false == !true
		// Groovy truth treats 0 and the empty string as false, so negating them gives true.
		assert true == !0
		assert true == !""
		assert true == !false
		}
	
	void test_jsonSlurper_string_to_map(){
		Map a = new JsonSlurper().parseText('{ "MKPuid":"url","falsehood1":false }')
		assert a.containsKey("MKPuid")
		assert a["MKPuid"] == "url"
		assert a."MKPuid" == "url"
		// Absent keys read as null rather than failing.
		assert a."abc" == null
		assert a."falsehood1" == false
		}

}
