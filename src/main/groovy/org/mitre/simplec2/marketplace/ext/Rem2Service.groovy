/*
 * Builds XML node descriptions for a REM2-style REST repository and sends them with RESTClient:
 * POST creates folders and marketplace entries, GET with s:act=read reads an entry, and DELETE
 * removes one. Calls chain in a fixed order: createEntry first runs createFolders, which calls
 * createLeafFolder once per path segment, and each of those posts through register. The entry node
 * itself is posted only after that folder chain reports 201. The only shared state is the
 * kNamespace default, which applies when no namespace override is given.
 */
package org.mitre.simplec2.marketplace.ext

import grails.converters.JSON
import groovy.xml.XmlUtil
import groovyx.net.http.ContentType
import groovyx.net.http.HttpResponseException
import groovyx.net.http.RESTClient
import org.mitre.simplec2.marketplace.RegistrationResponse

class Rem2Service {

    /**
     * Tells Grails not to wrap this service's methods in transactions; none of them touch a
     * database.
     */
    static transactional = false

    /**
     * The default XML namespace for created nodes; createEntry replaces it only when its config
     * JSON gives a namespace.
     */
    static String kNamespace = 'http://www.wiredwidgets.org/rem2/schema'

/**
 * Create a new folder node
 *
 * The user must include the foldername
 *
 * foldername: the name of the folder to be created
 *
 * @return RegistrationResponse bearing the results as reported by the server
 */
    static RegistrationResponse createLeafFolder(String server, String basepath, String parentpath, String foldername, String namespace) throws MissingResourceException, Exception {

        println "Rem2Service.createLeafFolder( String server, String basepath, String parentpath, String foldername, String namespace )"
        println "  server:  ${server}"
        println "  basepath:  ${basepath}"
        println "  parentpath:  ${parentpath}"
        println "  foldername:  ${foldername}"
        println "  namespace:  ${namespace}"

        // Only null is rejected here; an empty name still gets posted.
        if ( foldername == null )
            throw new MissingResourceException( 'Required registration parameters not specified: folder name', Rem2Service.name, 'foldername' )

        // create definitions within the override namespace
        def builder = new groovy.xml.StreamingMarkupBuilder()
        builder.encoding = 'UTF-8'
        def tree = builder.bind { mkp.xmlDeclaration()
            // Declared with an empty prefix, so the unprefixed node element falls into the given
            // namespace.
            mkp.declareNamespace('':namespace )
            node( 'type': 'nt:folder', 'name':foldername )
        }
        // Turns the lazy builder closure into the XML string that register posts.
        def xml  = XmlUtil.serialize( tree )

        println "parentpath:  ${parentpath}"
        println "xml:  ${xml}"

        // Posts the folder node to basepath + parentpath, so the new folder becomes a child of
        // parentpath.
        def resp = register( server, basepath, parentpath, xml )

        return resp

    }

/**
 * Create every folder along the given path, one level at a time
 *
 * @return RegistrationResponse of the last folder created
 */
    static RegistrationResponse createFolders(String server, String basepath, String folderpath, String namespace) throws MissingResourceException, Exception {

        println "Rem2Service.createFolders( String server, String basepath, String folderpath )"
        println "  server:  ${server}"
        println "  basepath:  ${basepath}"
        println "  folderpath:  ${folderpath}"
        println "  namespace:  ${namespace}"

        if ( folderpath == null )
            throw new MissingResourceException( 'Required registration parameters not specified: folder path', Rem2Service.name, 'folderpath' )

        // split the path
        List nodenames = folderpath.tokenize('/')

        // debugging
        println "nodenames:"
        nodenames.each {
            println "  ${it}"
        }

        // The parent path grows as each folder is made. For "a/b/c", a is created under "/", b
        // under "/a", and c under "/a/b".
        String parentpaths = "/"

        def resp = null

        nodenames.each {

            resp = createLeafFolder( server, basepath, parentpaths, it, namespace )

            // debugging
            println resp

            // The root already ends in a slash, so the first name is appended bare; later names
            // need a separator.
            if ( parentpaths=='/' ) {
                parentpaths = parentpaths + "${it}"
            }
            else
                parentpaths = parentpaths + "/${it}"
        }

        // Only the deepest folder's response is returned, so callers see the status of the last
        // create alone.
        return resp
    }

/**
 * Create a new marketplace entry
 *
 * The user must include the nodeid
 *
 * nodeid: the nodeid of the resource/entry to be saved
 *
 * @return RegistrationResponse bearing the results as reported by the server
 */
    static RegistrationResponse createEntry( String server, String basepath, String parentpath, Map map, String configstr = null ) throws MissingResourceException, Exception {

        println "Rem2Service:createEntry( $server, $basepath, $parentpath, $map, $configstr )"

        String namespace = kNamespace

        // check service-level namespace override settings
        if ( configstr ) {
            // The config string is parsed as JSON, and its namespace field, when given, replaces the
            // default.
            def configs = JSON.parse( configstr )
            println " configs=$configs"
            namespace = configs?.namespace ?: namespace
        }

        println " using REM2 namespace: $namespace"

        // mime type defaults to plain text
        String mimeType = map['mimeType']
        // Both null and empty mimeType fall back to text/plain.
        if ( mimeType == null || mimeType.size()<=0 )
            mimeType='text/plain'

        // content stored with the entry
        String sendData = ''
        // Stored as jcr:data under the entry's jcr:content child; no default is applied.
        sendData = map['data']

        if ( map['nodeid']==null )
            throw new MissingResourceException( 'Required registration parameters not specified: nodeid', Rem2Service.name, 'nodeid' )

        // create the parent folders
        def resp = null
        resp = createFolders( server, basepath, parentpath, namespace )
        // Any status other than 201 from the last folder create stops here and hands that folder
        // response back, so the entry is not posted. An empty or root parent path makes no folder
        // and gives no response, and the entry is posted directly.
        if ( resp != null && resp.status != 201 )
            return resp

        // create definitions within the override namespace
        def builder = new groovy.xml.StreamingMarkupBuilder()
        builder.encoding = 'UTF-8'
        def tree = builder.bind { mkp.xmlDeclaration()
            mkp.declareNamespace('':namespace )
            node( 'type':'rem:marketplace', 'name':map['nodeid'] ) {
                // The behavior property is written only when the value is Groovy-true, so null or
                // empty leaves it out entirely.
                if ( map['behavior'] )
                    property( 'name':'rem:behavior', 'value':map['behavior'] )
                // With the elvis operator, null or empty values take the default. For example, an
                // empty name becomes the nodeid, and a missing type becomes "app".
                property( 'name':'rem:type', 'value':map['type'] ?: 'app' )
                property( 'name':'rem:description', 'value':map['description'] ?: '' )
                property( 'name':'rem:name', 'value':map['name'] ?: map['nodeid'] )
                property( 'name':'rem:poc.email', 'value':map['poc.email'] ?: '' )
                property( 'name':'rem:poc.title', 'value':map['poc.title'] ?: '' )
                property( 'name':'rem:poc.lastName', 'value':map['poc.lastName'] ?: '' )
                property( 'name':'rem:poc.firstName', 'value':map['poc.firstName'] ?: '' )
                property( 'name':'rem:poc.note', 'value':map['poc.note'] ?: '' )
                // The payload sits in a child resource node that pairs the data with its mime
                // type.
                node( 'name':'jcr:content', 'type':'nt:resource' ) {
                    property( 'name':'jcr:data', 'value':sendData )
                    property( 'name':'jcr:mimeType', 'value':mimeType )
                }
            }
        }
        def xml  = XmlUtil.serialize( tree )

        // debugging
        println xml

        // Posted to the same parentpath that createFolders just built, so the entry lands inside
        // the deepest folder.
        resp = register( server, basepath, parentpath, xml )

        return resp
    }

/**
 * Retrieve an entry
 *
 * @return RegistrationResponse bearing the results as reported by the server
 */
    static RegistrationResponse retrieveEntry( String path ) throws MissingResourceException, Exception {

        // The query marks the GET as a read action, sent as ?s:act=read.
        def map = [ 's:act':'read' ]

        try {
            // Here the full URL is given directly, unlike the overload below, which joins the
            // server with basepath + nodepath.
            def restcl = new RESTClient( path )
            def resp = restcl.get( query:map )

            def r = new RegistrationResponse( resp )
            // Keeps the parsed response body on the result so callers can navigate it.
            r.setGPath( resp?.data )

            return r
        } catch( Exception ex ) {
            throw ex
        }
    }

/**
 * Retrieve an entry
 *
 * @return RegistrationResponse bearing the results as reported by the server
 */
    static RegistrationResponse retrieveEntry( String server, String basepath, String nodepath ) throws MissingResourceException, Exception {

        def map = [ 's:act':'read' ]

        try {
            def restcl = new RESTClient( server )
            // The path is plain concatenation, so basepath and nodepath must carry their own
            // slashes.
            def resp = restcl.get( path:basepath+nodepath, query:map )

            def r = new RegistrationResponse( resp )
            r.setGPath( resp?.data )

            return r
        } catch( Exception ex ) {
            throw ex
        }
    }

/**
 * Update a marketplace entry by registering it again
 *
 * @return RegistrationResponse bearing the results as reported by the server
 */
    static RegistrationResponse updateEntry( String server, String basepath, String parentpath, Map data ) throws MissingResourceException, Exception {

        // Passes a null config, so an update always uses the default kNamespace, and it re-runs
        // folder creation before posting again.
        createEntry( server, basepath, parentpath, data, null )
    }

/**
 * Delete a marketplace entry
 *
 * @return null once the server has confirmed the deletion
 */
    static RegistrationResponse deleteEntry( String server, String basepath, String nodepath ) throws MissingResourceException, Exception {

        try {
            def restcl = new RESTClient( server )

            def resp = restcl.delete( path:basepath+nodepath )

            // A status other than 204 raises an AssertionError. That is an Error, not an
            // Exception, so it passes by the catch below without the log line.
            assert resp.status == 204

            // On success the caller gets null rather than a response object.
            return null
        } catch( Exception ex ) {
            println "Error during delete:  ${ex}"
            throw ex
        }

    }

/**
 * Register the xml provided
 *
 * @return RegistrationResponse bearing the results as reported by the server
 */
    static RegistrationResponse register( String server, String basepath, String parentpath, String xml ) throws Exception {

        try {
            def restcl = new RESTClient( server )

            // The XML content type is set so the server reads the body as a node definition to
            // create under basepath + parentpath.
            def resp = restcl.post(
                path:basepath+parentpath,
                body:xml,
                requestContentType:ContentType.XML
            )

            def r = new RegistrationResponse( resp )

            return r
        } catch (HttpResponseException e) {
            println "Error status:  ${e}, Status code=${e.getStatusCode()} "
            throw e
        }

    }
}
