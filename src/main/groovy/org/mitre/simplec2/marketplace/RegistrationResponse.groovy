/*
 * The result of a REM2 request: the HTTP status and content type of a RESTClient response, and the
 * parsed body when the caller keeps it with setGPath.
 */
package org.mitre.simplec2.marketplace

class RegistrationResponse {

    int status
    String dataContentType
    def gpath

    RegistrationResponse(resp) {
        status = resp.status
        dataContentType = resp.contentType
    }

    void setGPath(gpath) {
        this.gpath = gpath
    }

    String toString() {
        "RegistrationResponse(status: ${status}, dataContentType: ${dataContentType}, gpath: ${gpath != null})"
    }
}
