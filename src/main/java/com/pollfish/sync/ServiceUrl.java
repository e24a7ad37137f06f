package com.pollfish.sync;

/**
 * The one setting that decides the survey service's address. The code names the hosts
 * http://ws.survey-host.example and https://ws.survey-service.example; when the Java system
 * property pollfish.server is set (e.g. http://localhost:8085, no trailing slash), it replaces the
 * scheme and host of both.
 */
public final class ServiceUrl {

	static final String[] HOSTS = { "http://ws.survey-host.example", "https://ws.survey-service.example" };

	private ServiceUrl() {
	}

	/**
	 * Returns the given URL with its scheme and host replaced by pollfish.server when that is set
	 * and the URL names one of the service hosts; otherwise the URL as given.
	 */
	public static String of(final String defaultUrl) {
		String server = System.getProperty("pollfish.server");
		// An empty property counts as unset.
		if (server == null || server.equals("")) {
			return defaultUrl;
		}
		for (String host : HOSTS) {
			// Prefix match on scheme and host together, so a URL on any other host is left as
			// given.
			if (defaultUrl.startsWith(host)) {
				// The path is kept, e.g. /v1/device/survey. A server value ending in a slash would
				// therefore give a double slash.
				return server + defaultUrl.substring(host.length());
			}
		}
		return defaultUrl;
	}
}
