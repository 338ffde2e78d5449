/*
 * Checks how SystemConfiguration resolves setting values: built-in defaults, stored overrides, and
 * `{KEY}` placeholders filled in from other settings. Each test seeds in-memory
 * SystemConfiguration records with mockDomain, then reads them through the static getters. A later
 * mockDomain call in the same test replaces the records the earlier one supplied, so each
 * assertion sees only the most recent list.
 */
package org.mitre.simplec2.marketplace

import grails.test.GrailsUnitTestCase

class SystemConfigurationTests extends GrailsUnitTestCase {
    static {
       // Enables ExpandoMetaClass globally, so metaclass additions also reach subclasses and
       // classes already loaded, such as the methods mockDomain injects.
       ExpandoMetaClass.enableGlobally()

       // suppress the "performing update check" and "update check complete" messages
        System.setProperty('net.sf.ehcache.skipUpdateCheck', 'true')
    }

    @Override
    protected void setUp() {
        super.setUp()
        // These two records are the starting data for every test. The header record's value refers
        // to the other key through a `{...}` placeholder.
        this.mockDomain(SystemConfiguration, [
            new SystemConfiguration(key: SystemConfiguration.SettingKey.MKP_webpage_header_display_string,
                value: '{MKP_instance_display_name} @ {MKP_ip_address}'),
            new SystemConfiguration(key: SystemConfiguration.SettingKey.MKP_instance_display_name,
                value: 'instance_display_name'),
        ])
    }

    @Override
    protected void tearDown() {
        super.tearDown()
    }

    void test_getAllDefinedKeysAndValues() {
        def kvs = SystemConfiguration.getAll(0,1,2)
        println kvs
        // Gets the enum constants in declaration order, converted from an array to a list so they
        // can be indexed and printed.
        ArrayList ks = SystemConfiguration.SettingKey.enumConstants
        println "${ks} : ${ks.class.name}"
        println "${ks[0]} : ${ks[0].class.name}"

        // Wrapping a key's name in braces gives the placeholder form used inside values, e.g.
        // `{MKP_instance_display_name}`.
        String k0 = '{' + ks[0] + '}'
        println "${k0} : ${k0.class.name} = ${kvs[0]}"

        String k1 = '{' + ks[1] + '}'
        println "${k1} : ${k1.class.name} = ${kvs[1]}"
    }
    
    void test_getKeys() {
        println "in test_getKeys()"
        def ks = SystemConfiguration.getKeys()
        assert ks.size() > 0
        println ks
    }

    void test_getKeysAsTemplatingVariables() {
        def tvs = SystemConfiguration.getKeysAsTemplatingVariables()
        // Expects exactly one templating variable per key.
        assert tvs.size() == SystemConfiguration.getKeys().size()
        println "in test_getKeysAsTemplatingVariables()"
        println tvs
    }

    void test_defaults() {
        // An empty record list means every lookup falls back to its default. The header string
        // defaults to the default instance display name.
        mockDomain(SystemConfiguration, []) // no overrides whatsoever
        
        assert SystemConfiguration.get( SystemConfiguration.SettingKey.MKP_instance_display_name ) == SystemConfiguration.kDefaultInstanceDisplayName
        assert SystemConfiguration.get( SystemConfiguration.SettingKey.MKP_webpage_header_display_string ) == SystemConfiguration.kDefaultInstanceDisplayName
        
    }
    
    void test_MKP_webpage_header_display_string() {
        mockDomain(SystemConfiguration, [
            new SystemConfiguration(key: SystemConfiguration.SettingKey.MKP_webpage_header_display_string,
                value: 'Marketplace @ COMPANY'),
        ])
        assert SystemConfiguration.get( SystemConfiguration.SettingKey.MKP_webpage_header_display_string ) == "Marketplace @ COMPANY"

        mockDomain(SystemConfiguration, [
            new SystemConfiguration(key: SystemConfiguration.SettingKey.MKP_webpage_header_display_string,
                value: 'Marketplace @ {COMPANY}'),
        ])
        // Braces around text that is not a setting key stay literally in the result.
        assert SystemConfiguration.get( SystemConfiguration.SettingKey.MKP_webpage_header_display_string ) == "Marketplace @ {COMPANY}" // <-- KEY should NOT be replaced

        mockDomain(SystemConfiguration, [
            new SystemConfiguration(key: SystemConfiguration.SettingKey.MKP_webpage_header_display_string,
                value: 'Resource Marketplace [{MKP_ip_address}]'),
        ])
        assert SystemConfiguration.get( SystemConfiguration.SettingKey.MKP_webpage_header_display_string ).startsWith( SystemConfiguration.kDefaultInstanceDisplayName + " [" )
        // The `{MKP_ip_address}` placeholder is replaced with the address that ReflectionService
        // reports.
        assert SystemConfiguration.get( SystemConfiguration.SettingKey.MKP_webpage_header_display_string ).contains( ReflectionService.ipAddress )
        

        mockDomain(SystemConfiguration, [
            new SystemConfiguration(key: SystemConfiguration.SettingKey.MKP_webpage_header_display_string,
                value: '{MKP_instance_display_name} @ {MKP_ip_address}'),
        ])
        assert SystemConfiguration.get( SystemConfiguration.SettingKey.MKP_webpage_header_display_string ).startsWith( SystemConfiguration.kDefaultInstanceDisplayName + " @ " )
        // The dot check relies on the substituted IP address containing periods.
        assert SystemConfiguration.get( SystemConfiguration.SettingKey.MKP_webpage_header_display_string ).contains(".")
        
        
    }
}
