/*
 * Holds Grails startup and shutdown hooks, which take no action in any environment.
 */
import grails.util.GrailsUtil

class BootStrap {
    def init = { servletContext ->
        switch (GrailsUtil.environment) {
            case "development":
                break
            case "test":
                break
            case "production":
                break
        }
    }
    def destroy = {
    }
}
