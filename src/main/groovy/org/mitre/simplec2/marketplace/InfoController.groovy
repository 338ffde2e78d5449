/*
 * Serves a request that returns the hostname and IP address from ReflectionService, nested under
 * caas-info and host-info keys.
 */
package org.mitre.simplec2.marketplace

import grails.converters.JSON

class InfoController {

    def index = {
        def info = [:]
        def caasinfo = [:]
        def hostinfo = [:]
        info.put('caas-info', caasinfo)
        caasinfo.put('host-info', hostinfo)

        hostinfo.put('hostname', ReflectionService.hostname)
        hostinfo.put('ip-address', ReflectionService.ipAddress)

        render(contentType: "text/plain", encoding: "UTF-8", text: info as JSON)
    }
}
