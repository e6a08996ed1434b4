package net.ixvelix.webdisk.client;

import net.ixvelix.webdisk.models.AppSettings;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends the cached scheme of AppSettings.getAuthScheme() with the first request, so no 401
 * round trip is needed. Only Basic is reused this way: Digest needs a fresh nonce and NTLM is
 * bound to its connection.
 */
class PreemptiveAuthInterceptor implements HttpRequestInterceptor {

	@Override
	public void process(HttpRequest request, HttpContext context) {
		AuthScheme cached = AppSettings.getInstance().getAuthScheme();
		if (!(cached instanceof BasicScheme)) {
			return;
		}
		AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
		if (authState == null || authState.getAuthScheme() != null) {
			return;
		}
		CredentialsProvider provider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
		HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
		if (provider == null || target == null) {
			return;
		}
		Credentials creds = provider.getCredentials(new AuthScope(target.getHostName(), target.getPort()));
		if (creds != null) {
			authState.setAuthScheme(cached);
			authState.setCredentials(creds);
		}
	}
}
