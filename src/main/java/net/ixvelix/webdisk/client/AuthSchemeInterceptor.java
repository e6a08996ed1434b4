/*
 * Caches the authentication scheme the server just accepted; PreemptiveAuthInterceptor reads it
 * back from AppSettings to authenticate later requests up front.
 */
package net.ixvelix.webdisk.client;

import net.ixvelix.webdisk.models.AppSettings;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthState;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.HttpContext;

/**
 * After a successful authenticated response, remembers the scheme in AppSettings and sets
 * WebDavClient.authType from its name.
 */
class AuthSchemeInterceptor implements HttpResponseInterceptor {

	@Override
	public void process(HttpResponse response, HttpContext context) {
		int status = response.getStatusLine().getStatusCode();
		// Only 2xx responses count, so a scheme whose credentials were rejected is never cached.
		if (status < 200 || status >= 300) {
			return;
		}
		AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
		// Without both a scheme and credentials the request was unauthenticated, so nothing is
		// recorded.
		if (authState == null || authState.getAuthScheme() == null || authState.getCredentials() == null) {
			return;
		}
		AuthScheme scheme = authState.getAuthScheme();
		String name = scheme.getSchemeName();
		if ("basic".equalsIgnoreCase(name)) {
			WebDavClient.authType = WebDavClient.AUTH_BASIC;
		} else if ("digest".equalsIgnoreCase(name)) {
			WebDavClient.authType = WebDavClient.AUTH_DIGEST;
		} else if ("ntlm".equalsIgnoreCase(name)) {
			WebDavClient.authType = WebDavClient.AUTH_NTLM;
		}
		// An unrecognised scheme name leaves authType unchanged, yet the scheme is still stored.
		AppSettings.getInstance().setAuthScheme(scheme);
	}
}
