/*
 * Runs Rem2Service against the REM2 stand-in of stubs/ on a free port of this machine.
 */
package org.mitre.simplec2.marketplace.ext

import groovyx.net.http.HttpResponseException
import stubs.RemStub

class Rem2ServiceStubTests extends GroovyTestCase {

    RemStub rem
    String server
    String basepath = '/rem2/cms'

    protected void setUp() {
        rem = new RemStub().start(0)
        server = "http://localhost:${rem.port}"
    }

    protected void tearDown() {
        rem.stop()
    }

    void test_createRetrieveUpdateDelete() {
        assert Rem2Service.createFolders(server, basepath, '/junit_test/folder', Rem2Service.kNamespace).status == 201
        def entry = [nodeid: 'junitTest3', name: 'JUnit Test 3', type: 'feed', data: 'http://www.example.com', mimeType: 'text/html']
        assert Rem2Service.createEntry(server, basepath, '/junit_test/folder', entry).status == 201

        // retrieveEntry is tried with a full URL and with server, basepath and path given apart,
        // and both must give the same parsed node.
        def byUrl = Rem2Service.retrieveEntry(server + basepath + '/junit_test/folder/junitTest3')
        def byParts = Rem2Service.retrieveEntry(server, basepath, '/junit_test/folder/junitTest3')
        [byUrl, byParts].each { resp ->
            assert resp.status == 200
            assert resp.dataContentType == 'application/xml'
            assert resp.gpath.@path == '/junit_test/folder/junitTest3'
            assert resp.gpath.@name == 'junitTest3'
            assert resp.gpath.@type == 'rem:marketplace'
            assert resp.gpath.property.find { it.@name == 'rem:name' }.@value == 'JUnit Test 3'
            assert resp.gpath.property.find { it.@name == 'rem:type' }.@value == 'feed'
        }
        // A GET on the parent lists each child as a bare node element, so the folder shows up here
        // by name.
        assert Rem2Service.retrieveEntry(server, basepath, '/junit_test').gpath.node.@name == 'folder'

        Rem2Service.updateEntry(server, basepath, '/junit_test/folder', entry + [data: 'http://www.example.org'])
        // Updating replaces the stored entry, so the new data appears under the jcr:content child
        // node.
        def content = Rem2Service.retrieveEntry(server, basepath, '/junit_test/folder/junitTest3').gpath.node.find { it.@name == 'jcr:content' }
        assert content.property.find { it.@name == 'jcr:data' }.@value == 'http://www.example.org'

        assert Rem2Service.deleteEntry(server, basepath, '/junit_test/folder/junitTest3') == null
        // After the delete, a GET gets 404, which RESTClient raises as HttpResponseException.
        shouldFail(HttpResponseException) { Rem2Service.retrieveEntry(server, basepath, '/junit_test/folder/junitTest3') }
        // Deleting removes only the entry and the nodes below it, so the two folders stay.
        assert rem.nodes.keySet() == ['/junit_test', '/junit_test/folder'] as Set
    }

    void test_createEntry_withoutNodeid() {
        shouldFail(MissingResourceException) { Rem2Service.createEntry(server, basepath, '/junit_test', [name: 'no id']) }
        assert rem.nodes.isEmpty()
    }

    void test_createEntry_rootParentAndConfig() {
        // The parents '/' and '' both put the child directly under the root path.
        assert Rem2Service.createEntry(server, basepath, '/', [nodeid: 'atRoot']).status == 201
        assert Rem2Service.createEntry(server, basepath, '', [nodeid: 'noNamespace'], '{"other":1}').status == 201
        assert Rem2Service.createEntry(server, basepath, '/', [nodeid: 'ownNamespace'], '{"namespace":"urn:own"}').status == 201
        assert rem.nodes.collectEntries { [it.key, it.value.@xmlns] } ==
                ['/atRoot': Rem2Service.kNamespace, '/noNamespace': Rem2Service.kNamespace, '/ownNamespace': 'urn:own']
    }
}
