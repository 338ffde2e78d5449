/*
 * Handles requests to the index action by HTTP method. GET looks up a single partner, passes it to
 * ConciergeService.collate, serializes the returned feed with SyndFeedOutput into a string and
 * renders it as UTF-8 XML. POST, PUT and DELETE render a plain-text "not supported" message. Any
 * other method reaches the default branch and the closure returns null.
 */
package org.mitre.simplec2.marketplace

import com.sun.syndication.io.SyndFeedOutput

/**
 * REST Controller - responsible for handling RESTful calls related to conceirgeService
 */
class RESTController {
    def ConciergeService

    /**
     *  closure
     */
    def index = {
        def method = request.method

        switch ( method ) {

            case 'POST':
                return render("REST/POST not yet supported...\n" )

            case 'GET':
                println "REST/GET: ${request.parameterMap}\n"

                def selectedPartnerName = 'WiredWidgets DSD'
                def selectedPartner = Partner.findByName(selectedPartnerName)

                // fall back to the first partner when the named one is missing
                if (selectedPartner == null) {
                    selectedPartner = Partner.findById(1)
                }

                println "selectedPartner:  ${selectedPartner}"

                def _conciergeService = new ConciergeService()
                def partners = []
                def queryParams = []
                partners.add(selectedPartner)

                // collate gets a one-element partner list and an empty query-parameter list.
                def feed = _conciergeService.collate(partners, queryParams)
                println feed

                def writer = new StringWriter()
                def feedOutput = new SyndFeedOutput()
                // The whole feed is written into memory first, so the XML text is complete before
                // render sends it.
                feedOutput.output(feed, writer)
                writer.close()

                return render( contentType: 'text/xml', encoding: 'UTF-8', text: writer.toString())

            case 'PUT':
                return render("REST/PUT not yet supported...\n" )

            case 'DELETE':
                return render("REST/DELETE not yet supported...\n" )

            // Unmatched methods leave the switch, and the closure then returns null.
            default:
                break
        }

        null
    }


}
