/*
 * Each record pairs one key from the fixed enum below with its value stored as text.
 */
package org.mitre.simplec2.marketplace

/**
 * This class persists system network settings
 */
@grails.persistence.Entity
class SystemNetworkSetting {

    SettingKey key
    String value

    enum SettingKey {
        ATTEMPT_TO_USE_DHCP,
        proxy_http
    }

    /**
     * Both fields may be left null and still pass validation.
     */
    static constraints = {
        key nullable: true
        value nullable: true
    }
}
