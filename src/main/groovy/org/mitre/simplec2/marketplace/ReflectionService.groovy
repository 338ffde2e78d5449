/*
 * Resolves the local host through InetAddress anew on each call, returning its IP address or host
 * name.
 */
package org.mitre.simplec2.marketplace

/**
 * Provides information about the server on which the service is running
 */

class ReflectionService {

    static transactional = false

    static String getIpAddress() {
        InetAddress.getLocalHost().getHostAddress()
    }

    static String getHostname() {
        InetAddress.getLocalHost().getHostName()
    }

}
