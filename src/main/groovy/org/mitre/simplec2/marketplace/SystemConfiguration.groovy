/*
 * Each record pairs one key from the fixed enum below with its value stored as text. get returns
 * the stored value or the key's default, with every {KEY} of a known key filled in from get(KEY).
 */
package org.mitre.simplec2.marketplace

/**
 * This class persists system configuration settings
 */
@grails.persistence.Entity
class SystemConfiguration {

    SettingKey key
    String value

    enum SettingKey {
        MKP_webpage_header_display_string,
        MKP_instance_display_name,
        MKP_ip_address
    }

    static String kDefaultInstanceDisplayName = 'Resource Marketplace'

    static String get(SettingKey key) {
        String value = findByKey(key)?.value
        if (value == null) {
            switch (key) {
                case SettingKey.MKP_instance_display_name:
                    value = kDefaultInstanceDisplayName
                    break
                case SettingKey.MKP_webpage_header_display_string:
                    value = get(SettingKey.MKP_instance_display_name)
                    break
                case SettingKey.MKP_ip_address:
                    value = ReflectionService.ipAddress
                    break
            }
        }
        // unknown {X} stay as written
        getKeys().each { k ->
            if (value.contains("{${k}}"))
                value = value.replace("{${k}}", get(k))
        }
        value
    }

    static List getKeys() {
        SettingKey.values() as List
    }

    static List getKeysAsTemplatingVariables() {
        getKeys().collect { "{${it}}".toString() }
    }
}
