package net.ixvelix.webdisk.client;

import android.content.Context;

import net.ixvelix.webdisk.R;
import net.ixvelix.webdisk.auth.NtlmSchemeFactory;
import net.ixvelix.webdisk.commandui.CopyCommand;
import net.ixvelix.webdisk.commandui.CreateDirectoryCommand;
import net.ixvelix.webdisk.commandui.CreateFolderCommand;
import net.ixvelix.webdisk.commandui.DeleteCommand;
import net.ixvelix.webdisk.commandui.DeleteCommand2;
import net.ixvelix.webdisk.commandui.DirectoryListCommand;
import net.ixvelix.webdisk.commandui.DirectoryTreeCommand;
import net.ixvelix.webdisk.commandui.FolderUploadCommand;
import net.ixvelix.webdisk.commandui.MoveCommand;
import net.ixvelix.webdisk.commandui.MultiDownloader;
import net.ixvelix.webdisk.commandui.MultiUploader;
import net.ixvelix.webdisk.commandui.SingleDownloader;
import net.ixvelix.webdisk.commandui.UploadCommand;
import net.ixvelix.webdisk.listener.EventSink;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.ssl.ClientCertSslSocketFactory;
import net.ixvelix.webdisk.utils.FileUtils;
import net.ixvelix.webdisk.utils.StringUtil;

import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.params.AuthPolicy;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/**
 * The WebDAV client of the app: one shared HTTP client, the current server's base URL and
 * credentials, and the dispatch of the kDAV... command names to the commands in commandui.
 */
public class WebDavClient {

	public static final int AUTH_NONE = 0;
	public static final int AUTH_BASIC = 1;
	public static final int AUTH_DIGEST = 2;
	public static final int AUTH_NTLM = 3;

	/**
	 * Scheme last used successfully with the server; AUTH_NONE until a 401 has been answered.
	 */
	public static int authType = AUTH_NONE;

	private static WebDavClient instance = null;

	private DefaultHttpClient httpClient = null;
	private String username = "";
	private String password = "";
	private String baseUrl = null;
	private boolean directoryTreeRecursive = false;
	/** certificate path and passphrase the https factory was built for */
	private String sslKey = null;

	public static synchronized WebDavClient getInstance() {
		if (instance == null) {
			instance = new WebDavClient();
		}
		return instance;
	}

	/**
	 * Drops the current client (closing its connections) and makes a fresh one the shared
	 * instance.
	 */
	public static synchronized WebDavClient recreate() {
		if (instance != null) {
			instance.httpClient.getConnectionManager().shutdown();
		}
		authType = AUTH_NONE;
		instance = new WebDavClient();
		return instance;
	}

	private WebDavClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, true);

		int timeout = AppSettings.getInstance().getSocketTimeout() * 1000;
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		ConnManagerParams.setTimeout(params, timeout);

		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		registry.register(new Scheme("https", new SslSocketFactory(), 443));

		httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		httpClient.getAuthSchemes().register(AuthPolicy.NTLM, new NtlmSchemeFactory());
		// Runs before the client's own auth interceptor, so a cached scheme is sent pre-emptively.
		httpClient.addRequestInterceptor(new PreemptiveAuthInterceptor(), 0);
		httpClient.addResponseInterceptor(new AuthSchemeInterceptor());
	}

	/**
	 * The shared client. The https scheme is rebuilt whenever the current server's client
	 * certificate or passphrase changed, since each socket factory keeps its SSL context.
	 */
	public synchronized DefaultHttpClient getHttpClient() {
		Site site = AppSettings.getInstance().getCurrentServer();
		String certPath = null;
		String key = "";
		if (site != null) {
			try {
				certPath = site.getCertificatePath();
			} catch (Exception e) {
				// no storage: no client certificate
			}
			key = certPath + "\n" + site.getLabel();
		}
		if (!key.equals(sslKey)) {
			sslKey = key;
			SocketFactory factory;
			if (certPath != null && FileUtils.fileExists(certPath)) {
				factory = new ClientCertSslSocketFactory();
			} else {
				factory = new SslSocketFactory();
			}
			httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, 443));
		}
		return httpClient;
	}

	/**
	 * Picks the command class by name and runs it. Must be called on the UI thread.
	 */
	public void executeCommand(String command, Object params, Context context, EventSink sink) {
		DavCommand cmd = null;
		if ("kDAVDirectoryListCommand".equals(command)) {
			cmd = new DirectoryListCommand(context, sink);
		} else if ("kDAVDirectoryTreeCommand".equals(command)) {
			// Recursive: one PROPFIND with Depth infinity; otherwise the client walks the tree.
			if (directoryTreeRecursive) {
				cmd = new DirectoryListCommand(context, sink);
			} else {
				cmd = new DirectoryTreeCommand(context, sink);
			}
		} else if ("kDAVCreateDirectoryCommand".equals(command)) {
			cmd = new CreateDirectoryCommand(context, sink);
		} else if ("kDAVStackDirectoryCreateCommand".equals(command)) {
			cmd = new CreateFolderCommand(context, sink);
		} else if ("kDAVDeleteResourceCommand".equals(command)) {
			cmd = new DeleteCommand(context, sink);
		} else if ("kDAVStackDeleteCommand".equals(command)) {
			cmd = new DeleteCommand2(context, sink);
		} else if ("kDAVCopyResourceCommand".equals(command)) {
			cmd = new CopyCommand(context, sink);
		} else if ("kDAVMoveResourceCommand".equals(command)) {
			cmd = new MoveCommand(context, sink);
		} else if ("kDAVUploadResourceCommand".equals(command)) {
			cmd = new UploadCommand(context, sink);
		} else if ("kDAVMultiUploadResourceCommand".equals(command)) {
			cmd = new MultiUploader(context, sink);
		} else if ("kDAVFolderUploadResourceCommand".equals(command)) {
			cmd = new FolderUploadCommand(context, sink);
		} else if ("kDAVDownloadResourceCommand".equals(command)
				|| "kDAVDownloadAndEmailResourceCommand".equals(command)
				|| "kDAVDownloadAndSendResourceCommand".equals(command)) {
			cmd = new SingleDownloader(context, sink);
		} else if ("kDAVMultiDownloadResourceCommand".equals(command)) {
			cmd = new MultiDownloader(context, sink);
		}

		if (cmd == null) {
			sink.onError(command, 0, context.getString(R.string.msg_unknown_error));
			return;
		}
		cmd.setHttpClient(getHttpClient());
		cmd.setBaseUrl(baseUrl);
		// The commands compare the name with ==, so hand over the interned string.
		cmd.execute(command.intern(), (DavResult) params);
	}

	public void execute(String command, DavResult params, Context context, EventSink sink) {
		executeCommand(command, params, context, sink);
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores the credentials for any server. NTLM gets them split as DOMAIN\\user.
	 */
	public void setCredentials2(String username, String password) {
		this.username = (username == null) ? "" : username;
		this.password = (password == null) ? "" : password;

		String user = this.username;
		String domain = null;
		int slash = user.indexOf('\\');
		if (slash >= 0) {
			domain = user.substring(0, slash);
			user = user.substring(slash + 1);
		}
		CredentialsProvider provider = httpClient.getCredentialsProvider();
		provider.clear();
		provider.setCredentials(AuthScope.ANY,
				new UsernamePasswordCredentials(this.username, this.password));
		provider.setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT, AuthScope.ANY_REALM, AuthPolicy.NTLM),
				new NTCredentials(user, this.password, "", domain));
	}

	/**
	 * Same as setCredentials2, then sends Basic authentication with every request.
	 */
	public void setBasicCredentials(String username, String password) {
		setCredentials2(username, password);
		AppSettings.getInstance().setAuthScheme(new BasicScheme());
		authType = AUTH_BASIC;
	}

	/**
	 * Sets the server root URL (kept decoded and slash-terminated).
	 */
	public void setClientTag(String serverUrl) {
		String url = StringUtil.urlDecode(serverUrl);
		if (!url.endsWith("/")) {
			url += "/";
		}
		this.baseUrl = url;
	}

	public void setServerUri(String serverUrl) {
		setClientTag(serverUrl);
	}

	public void setUserAgent(String appVersion, String deviceModel) {
		HttpProtocolParams.setUserAgent(httpClient.getParams(), appVersion + " (" + deviceModel + ")");
	}

	public void setDirectoryTreeRecursive(boolean recursive) {
		this.directoryTreeRecursive = recursive;
	}
}
