/*
 * Opens a BufferedReader on a URL, going through an HTTP proxy when one is configured. The
 * one-argument method collects the proxy_http setting values and passes them to the two-argument
 * method, which uses only the first "host:port" entry or else reads the URL directly.
 */
package org.mitre.simplec2.marketplace

public class NetworkProxyService {
    static transactional = false
	
	static BufferedReader getBufferedReader(URL url) {
		def proxyhosts = SystemNetworkSetting.findAllByKey(SystemNetworkSetting.SettingKey.proxy_http)
		def proxyhostnames = []
		proxyhosts.each { proxyhostnames << it.value }
		return getBufferedReader(url, proxyhostnames)
	}
	
	// Passing url and list of proxy hosts (currently only 1)
    static BufferedReader getBufferedReader(URL url, java.util.List<String> proxyhosts) throws IOException {
		
		println "    NetworkProxyService.getbufferedReader( url=${url}, proxyhosts=${proxyhosts})"
		
		try {	
			// If proxy host is specified
			if (proxyhosts && proxyhosts.size() > 0 && proxyhosts[0]) {
				// TODO: Currently just reading the first proxy host
				String hostport = proxyhosts[0]
				// Splitting at the last colon turns "proxy.local:8080" into host "proxy.local" and
				// port 8080.
				String host = hostport.substring(0, hostport.lastIndexOf(":"))
				Integer port = hostport.substring(hostport.lastIndexOf(":")+1).toInteger()
	
				// Specify the proxy to use
				def p = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port))
	
				// Connect to the URL using the proxy
				java.net.HttpURLConnection uc = url.openConnection(p)
				uc.connect()
	
				// Return a reader ready for reading data from the URL
				return new BufferedReader(new InputStreamReader(uc.getInputStream()))
			}
	
			// Otherwise (proxy host not specified), just create a newReader from the url
			else {
				// An empty list or a blank first entry means a direct connection with no proxy.
				return url.newReader()
			}
		}
		catch (IOException ex) { 
			println "    Error:  ${ex}"
			// The exception is logged and then rethrown, so callers still see the failure.
			throw ex
		}
    }
}
