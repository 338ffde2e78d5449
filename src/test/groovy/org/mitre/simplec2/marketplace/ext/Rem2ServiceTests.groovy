/*
 * Exercises Rem2Service and a raw RESTClient against a live REM 2 server, so every test needs that
 * server reachable at default_server. The service tests describe marketplace nodes either as XML
 * from StreamingMarkupBuilder or as a flat map, post them under basepath, then read them back and
 * check attributes and properties through GPath. The RESTClient tests post, read, delete and
 * re-read the single node junitTest1, so their assertions hold only when they run in that order
 * against the same server. No field is changed by any test; the shared state is the server's
 * content tree.
 */
package org.mitre.simplec2.marketplace.ext

import com.sun.syndication.feed.synd.SyndFeed
import grails.test.GrailsUnitTestCase

/**
 * Integration tests for Rem2Service that communicate to a running REM 2 server
 */

class Rem2ServiceTests extends GrailsUnitTestCase {
	
	static{
		ExpandoMetaClass.enableGlobally()
		// skip the ehcache update check
		System.setProperty("net.sf.ehcache.skipUpdateCheck", "true")
	}
			
	def default_server = "http://demo-server.example:8080"
	def default_searchPath		= "/rem2/search/rem.rss"
	/**
	 * The where clause is URL-encoded so its brackets, quotes and percent sign survive in the
	 * query string; LIKE "%" matches any parent name, so the search should return every entry.
	 */
	def default_searchParams	= "?where=" + URLEncoder.encode( "parent.[rem:name] LIKE \"%\"", "UTF-8")
	/**
	 * Prefix for every content path; folder and node paths such as /simplec2 are appended directly
	 * to it.
	 */
	def basepath		 		= "/rem2/cms"

	protected void setUp() {
		super.setUp()
	}

	protected void tearDown() {
		super.tearDown()
	}

	void test_BasicRomeSearch_returningRss(){
		def url		= default_server + default_searchPath + default_searchParams
		def syndfeed= new com.sun.syndication.io.SyndFeedInput()
		// ROME reads the RSS straight from the URL and parses it into a SyndFeed; a network or
		// parse failure escapes as an exception and fails the test.
		SyndFeed feed	= new java.net.URL( url ).withReader { syndfeed.build( it ) }	
		assert feed.entries.size() > 0
		feed.entries.each{
		}
	}
	
	void test_register_xml(){
		def builder 	= new groovy.xml.StreamingMarkupBuilder()
		builder.encoding= "UTF-8"
		// bind only records the closure; the XML text is produced later when XmlUtil.serialize
		// writes it out.
		def node  	= builder.bind{ 
			mkp.xmlDeclaration()
			// An empty prefix makes the REM namespace the default, so the node and property
			// elements are written without a prefix.
			mkp.declareNamespace('': Rem2Service.kNamespace )
			node( type:"rem:marketplace", name:'junitTest2' ){
				property( name:"rem:behavior", value:"redirect")
				property( name:"rem:type", value:"app")
				property( name:"rem:description", value:"JUnit Test 2 to google" )
				property( name:"rem:name", value:'JUnit Test 2')
				// The nested jcr:content resource carries the redirect target and its MIME type,
				// separate from the descriptive rem: properties.
				node( name:"jcr:content" , type:"nt:resource"){
					property( name:"jcr:data"    , value:"http://www.google.com" )
					property( name:"jcr:mimeType", value:"text/html" )
				}
			}
		}
		def xml 		= groovy.xml.XmlUtil.serialize( node )
		def nodepath 	= "/simplec2"
		
		try{
			// A 201 Created status is required, so registering a node that the server treats
			// differently fails here.
			def resp = Rem2Service.register( default_server,  basepath, nodepath, xml )
			assert resp.status == 201
		}
		catch( Exception ex ){
			// Only Exception is caught; a failed assert inside the try throws an Error and passes
			// straight through, so a wrong status surfaces as the assertion itself, not this
			// message.
			println "test_register_xml error status:  ${ex}"
			assert false
		}
	}

	void test_createFolder(){
		def parentpath	= "/junit_test"
		def foldername	= "development_only"
			
		try{
			// The parent path and the new folder name are passed separately, unlike createFolders,
			// which takes one combined path.
			def resp = Rem2Service.createLeafFolder( default_server,  basepath, parentpath, foldername, Rem2Service.kNamespace)
			println resp
			assert resp.status == 201
		}
		catch( Exception ex ){
			println "test_createFolder error status:  ${ex}"
			assert false
		}
	}

	void test_createFolders(){
		def folderpath	= "/junit_test/development_only2/should_be_empty2"
			
		try{
			// The whole slash-separated path goes in as one argument; 201 is expected for the
			// request as a whole.
			def resp = Rem2Service.createFolders( default_server,  basepath, folderpath, Rem2Service.kNamespace)
			println resp
			assert resp.status == 201
		}
		catch( Exception ex ){
			println "test_createFolder error status:  ${ex}"
			assert false
		}
	}

	void test_createEntry(){
		// nodeid is the key whose absence test_registerEntry_error expects createEntry to reject.
		def data = [
		            nodeid			: "junitTest3",
		            behavior		: "redirect",
		            type			: "app",
		            description		: "JUnit Test 3 to google",
		            name			: 'JUnit Test 3',
		            data			: "http://www.google.com",
		            mimeType		: "text/html"
		]
		def parentpath 	= "/simplec2"
		
		// post an entry to a leaf folder
		try{
			def resp = Rem2Service.createEntry( default_server,  basepath, parentpath, data )
			assert resp.status == 201
		}
		catch( Exception ex ){
			println "test_registerEntry error status:  ${ex}"
			assert false
		}
	}
	
	void test_updateEntry(){
		// Reposts junitTest3 through createEntry with changed fields; the retrieve tests below
		// expect the jcr:data value written here, not the one from test_createEntry.
		def data = [
					nodeid			: "junitTest3",
					description		: "JUnit Test 3 to yahoo after update",
					name			: 'JUnit Test 3 (updated)',
					data			: "http://www.yahoo.com",
					mimeType		: "text/html"
		]
		def parentpath 	= "/simplec2"
		
		// post an entry to a leaf folder
		try{
			def resp = Rem2Service.createEntry( default_server,  basepath, parentpath, data )
			assert resp.status == 201
		}
		catch( Exception ex ){
			println "test_registerEntry error status:  ${ex}"
			assert false
		}
	}
	
	void test_registerEntry_error(){
		def data = [
		            behavior		: "redirect"
		]
		def parentpath 	= "/simplec2"
		
		// trap and confirm a post error, ie wrong resource has no ID
		try{
			// Without nodeid, createEntry is expected to throw MissingResourceException whose
			// className is Rem2Service and whose key is nodeid.
			Rem2Service.createEntry( default_server,  basepath, parentpath, data )
			// Reached only when the entry was accepted; the assert's Error passes by the catch.
			assert false
		}
		catch( Exception ex ){
			assert ex instanceof MissingResourceException
			assert ex.className == Rem2Service.class.name
			assert ex.key == 'nodeid'
		}
	}
	
	void test_retrieveEntry(){
		def parentpath = "/simplec2"
		def nodeid = "junitTest3"
		def nodepath = parentpath + "/" + nodeid
		
		try{
			// The result bundles the HTTP status, the response content type and a parsed gpath of
			// the returned node.
			def resp = Rem2Service.retrieveEntry( default_server,  basepath, nodepath )
			println resp
			assert resp.status == 200
			assert resp.dataContentType == groovyx.net.http.ContentType.XML.toString()
			assert resp.gpath != null
			def node = resp.gpath
			assert node.@path == nodepath
			assert node.@name == nodeid
			assert node.@type == "rem:marketplace"
			
			def property = node.property.find{ it.@name == "rem:behavior" }
			assert property.@value == "redirect"
			
			// jcr:data sits on the nested jcr:content node, hence the extra node step before
			// property.
			property = node.node.property.find{ it.@name == "jcr:data" }
			assert property.@value == "http://www.yahoo.com"
		}
		catch( Exception ex ){
			println "test_retrieveEntry Error status:  ${ex}"
			assert false
		}
	}
	
	void test_retrieveEntry_path(){
		def parentpath = "/simplec2"
		def nodeid = "junitTest3"
		def nodepath = parentpath + "/" + nodeid
		// The full URL is built by hand here; it should match what the three-argument overload
		// derives from server, basepath and nodepath.
		def path = default_server + "/rem2/cms" + nodepath
		
		try{
			def resp = Rem2Service.retrieveEntry( path )
			println resp
			assert resp.status == 200
			assert resp.dataContentType == groovyx.net.http.ContentType.XML.toString()
			assert resp.gpath != null
			def node = resp.gpath
			assert node.@path == nodepath
			assert node.@name == nodeid
			assert node.@type == "rem:marketplace"
			
			def property = node.property.find{ it.@name == "rem:behavior" }
			assert property.@value == "redirect"
			
			property = node.node.property.find{ it.@name == "jcr:data" }
			assert property.@value == "http://www.yahoo.com"
		}
		catch( Exception ex ){
			println "test_retrieveEntry Error status:  ${ex}"
			assert false
		}
	}

	void test_RestPostAsUpdate(){
		def nodepath = "/simplec2"
		def builder 	= new groovy.xml.StreamingMarkupBuilder()
		builder.encoding= "UTF-8"
		def node		= builder.bind { 
			mkp.xmlDeclaration()
			mkp.declareNamespace('': Rem2Service.kNamespace )
			node( type:"rem:marketplace", name:'junitTest1' ){
				property( name:"rem:behavior", value:"redirect")
				property( name:"rem:type", value:"app")
				property( name:"rem:description", value:"JUnit Test 1 to yahoo after update" )
				property( name:"rem:name", value:'JUnit Test 1')
				node( name:"jcr:content" , type:"nt:resource"){
					property( name:"jcr:data"    , value:"http://www.yahoo.com" )
					property( name:"jcr:mimeType", value:"text/plain" )
				}
			}
		}
		def xml 		= groovy.xml.XmlUtil.serialize( node )
		
		try{
			// Bypasses Rem2Service and posts to the folder path; the new child is named by the
			// name attribute, junitTest1, which the next three tests rely on.
			def restcl = new groovyx.net.http.RESTClient( default_server )
			def resp = restcl.post( path: basepath + nodepath, 
									body: xml, 
									requestContentType: groovyx.net.http.ContentType.XML )
			assert resp.status == 201
		}
		catch( Exception ex ){
			println "Error status:  ${ex}"
			assert false
		}
	}
	
	void test_RestGetAfterUpdate(){
		// The same query map is sent here and after the delete, so the two reads differ only in
		// whether the node still exists.
		def map = ['s:act':'read']
		def nodepath = "/simplec2/junitTest1"
		
		try{
			def restcl = new groovyx.net.http.RESTClient( default_server )
			def resp = restcl.get( 	path: basepath + nodepath, query: map )
			assert resp.status == 200
			assert resp.contentType == groovyx.net.http.ContentType.XML.toString()
			assert resp.data instanceof groovy.util.slurpersupport.GPathResult 
			
			// parse the response data as xml
			def node = new groovy.util.XmlSlurper().parseText( groovy.xml.XmlUtil.serialize( resp?.data ) )

			// test fetching of attributes
			assert node.@path == nodepath
			assert node.@name == "junitTest1"
			assert node.@type == "rem:marketplace"
			def property = node.property.find{ it.@name == "rem:description" }
			assert property.@value == "JUnit Test 1 to yahoo after update"
		}
		catch( Exception ex ){
			println "Error status:  ${ex}"
			assert false
		}
	}

	void test_RestDelete(){
		def nodepath = "/simplec2/junitTest1"
		
		try{
			def restcl = new groovyx.net.http.RESTClient( default_server )
			// 204 No Content is the expected success status for a delete; any other 2xx status
			// fails the assert.
			def resp = restcl.delete( path: basepath + nodepath )
			assert resp.status == 204
		}
		catch( Exception ex ){
			println "Error status:  ${ex}"
			assert false
		}
	}

	void test_RestGetAfterDelete(){
		def map = ['s:act':'read']
		def nodepath = "/simplec2/junitTest1"
		
		// test a resource that is gone
		try{
			def restcl = new groovyx.net.http.RESTClient( default_server )
			// A read that succeeds means the node is still there; the assert's Error passes by the
			// catch and fails the test.
			restcl.get( path: basepath + nodepath, query: map )
			assert false
		}
		catch( Exception ex ){
			// RESTClient throws on an error status, and the exception exposes the response, whose
			// status should be 404 once the node is gone.
			assert ex.response.status == 404
		}
	}

}
