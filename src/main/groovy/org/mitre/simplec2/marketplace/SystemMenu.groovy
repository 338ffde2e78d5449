/*
 * A navigation menu entry of the main layout; top-level menus have no parent.
 */
package org.mitre.simplec2.marketplace

/**
 * This class persists the site menus
 */
@grails.persistence.Entity
class SystemMenu {

    String name
    String path
    SystemMenu parent
    Boolean visible = true
    Integer menuOrder = 0

    static constraints = {
        parent nullable: true
    }

    /**
     * The visible menus under the given parent (null for the top level), in menu order.
     */
    static List fetchAllVisibleMenus(SystemMenu parent) {
        findAllByParentAndVisible(parent, true).sort { it.menuOrder }
    }
}
