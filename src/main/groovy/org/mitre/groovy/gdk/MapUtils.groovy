/*
 * Map helpers for the Groovy GDK.
 */
package org.mitre.groovy.gdk

import java.util.regex.Pattern

class MapUtils {

    /**
     * Splits s into pairs at pairSep and each pair into key and value at its first kvSep; values
     * are kept as written.
     *
     * @return a new, changeable map in pair order
     */
    static Map stringToMap(String s, String kvSep, String pairSep) {
        Map map = [:]
        s?.split(Pattern.quote(pairSep))?.each { String pair ->
            if (pair) {
                def kv = pair.split(Pattern.quote(kvSep), 2)
                map[kv[0]] = kv.size() > 1 ? kv[1] : null
            }
        }
        map
    }
}
