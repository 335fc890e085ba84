/*
 * Decides for the Apache HTTP client whether to follow a redirect and where to go: only a 302
 * status is followed, and the target comes from the first Location header.
 */
package com.cymelia.courier.manager;

import com.prilero.androidshared.utils.MMLogger;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

public class MMHttpRedirectStrategyManager implements RedirectHandler {

	@Override
	public URI getLocationURI(
			HttpResponse response,
			HttpContext context)
	throws ProtocolException {
		URI uri = null;
		try {
			// A Location value that cannot be parsed is logged, and null is returned as the URI.
			uri = new URI(getRedirectUrl(response));
		} catch (URISyntaxException e) {
			MMLogger.logError("XeroxCourier", "Error occurred",e);
		}
		return uri;
	}

	private boolean shouldRedirect(
			HttpResponse response) {
		boolean shouldRedirect;
		// Other redirect codes such as 301 or 303 are not followed by this handler.
		shouldRedirect = (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY);
		MMLogger.logInfo( "XeroxCourier",
				String.format("%s  shouldRedirect(): Status code from server is = %s   " +
						"Will redirect = %s  ",
						this.getClass().getName(),
						String.valueOf(response.getStatusLine().getStatusCode()),
						shouldRedirect));
		return shouldRedirect;

	}
	private String getRedirectUrl(HttpResponse response) {
		String url;
		// Only the first Location header is used, so a 302 response must carry at least one.
		Header locationHeader =response.getHeaders("location")[0];
		url = locationHeader.getValue();
		return url;
	}

	@Override
	public boolean isRedirectRequested(
			HttpResponse response,
			HttpContext context) {

		return shouldRedirect(response);
	}
}
