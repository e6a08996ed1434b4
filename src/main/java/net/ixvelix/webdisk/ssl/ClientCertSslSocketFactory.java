/*
 * Builds TLS sockets for the HTTP client, presenting the client certificate from the current
 * server's .p12 file when that file exists. The SSLContext is built on the first socket request
 * and then reused by this instance, so the server settings are read only once per factory. Both
 * createSocket variants draw from that context. connectSocket binds and connects a socket using
 * the timeouts from the HTTP parameters. Any failure while building the context surfaces as an
 * IOException that carries only the original message.
 */
package net.ixvelix.webdisk.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;

import net.ixvelix.webdisk.client.SslSocketFactory;
import net.ixvelix.webdisk.client.ThumbprintTrustManager;
import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.models.Site;
import net.ixvelix.webdisk.utils.FileUtils;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Socket factory that uses the current server's .p12 client certificate,
 * when one exists, for TLS connections.
 */
public class ClientCertSslSocketFactory implements LayeredSocketFactory, SocketFactory {

	private SSLContext sslContext = null;

	/**
	 * Reads the current server's certificate path and uses its label as the keystore password.
	 * With no file at the path, init receives nulls, so the context uses the platform's default
	 * key and trust managers.
	 */
	private static SSLContext createSslContext() throws IOException {
		try {
			
		    Site site = AppSettings.getInstance().getCurrentServer();
		    String password = site.getLabel();
		    String certPath = site.getCertificatePath();
		
	        SSLContext ctx = null;
	        TrustManager[] tmArray;
	        KeyManager[] kmArray;
	        
	        if (FileUtils.fileExists(certPath)) {
	        	
	            // A missing password stops the build before the file is opened. The exception is
	            // rewrapped below, and DirectoryListTask maps an error message starting with
	            // "Password" to status 4001.
	            if (password==null) {
	                Exception res = new PasswordRequiredException("Password required to open .p12 file!");
	                throw res;
	            }
	            KeyStore ks;
                ks = KeyStore.getInstance("PKCS12");
                FileInputStream in = new FileInputStream(certPath);
                try {
                    if (password != null)
                        ks.load(in, password.toCharArray());
                    else
                        ks.load(in, null);
                } finally {
                    in.close();
                }
                
                // The same password unlocks both the keystore and the private keys inside it.
                KeyManagerFactory kmf =KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, password.toCharArray());
                
                // Every key manager from the factory is cast to X509KeyManager. A failing cast is
                // caught below and also becomes an IOException.
                ArrayList l1 = new ArrayList();
                KeyManager kmarr[] = kmf.getKeyManagers();
                for (KeyManager km : kmarr)
                	l1.add((X509KeyManager)km);
                
                ArrayList l2 = new ArrayList();
                // Server trust is decided only by a ThumbprintTrustManager built from the loaded
                // keystore, wrapped in the composite.
                l2.add(new ThumbprintTrustManager(ks));
                
                kmArray = new KeyManager[]{new CompositeKeyManager(l1)};
                tmArray = new TrustManager[]{new CompositeTrustManager(l2)};

	            ctx = SSLContext.getInstance("TLS");
	            ctx.init(kmArray,tmArray, new SecureRandom());
	        } else {
	            ctx = SSLContext.getInstance("TLS");
	            ctx.init(null, null, new SecureRandom());
	        }
	        return ctx;

		} catch (Exception e) {
			// The original exception type and cause are dropped, so callers can tell failures
			// apart only by the message text.
			IOException ex = new IOException(e.getMessage());
			throw ex;
		}
		
	}

	/**
	 * The context is built on first use and then kept. A failed build leaves the field null, so
	 * the next call tries again.
	 */
	private SSLContext getSslContext() throws IOException {
		if (sslContext == null) {
			sslContext = createSslContext();
		}
		return sslContext;
	}

	@Override
	public Socket connectSocket(Socket sock, String host, int port,
			InetAddress localAddress, int localPort, HttpParams params)
			throws IOException {
		int connTimeout = HttpConnectionParams.getConnectionTimeout(params);
		int soTimeout = HttpConnectionParams.getSoTimeout(params);

		InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
		// With no socket supplied, a new unconnected socket is taken from the SSL context; the
		// cast expects an SSLSocket.
		SSLSocket sslsock = (SSLSocket) ((sock != null) ? sock : createSocket());

		// Binding happens only when a local address or a positive port is requested. A negative
		// port then becomes 0, which lets the system choose the port.
		if ((localAddress != null) || (localPort > 0)) {

			// we need to bind explicitly
			if (localPort < 0) {
				localPort = 0; // indicates "any"
			}
			InetSocketAddress isa = new InetSocketAddress(localAddress,
					localPort);
			sslsock.bind(isa);
		}

		// A connection timeout of 0 waits without limit, as Socket.connect defines. The read
		// timeout is applied only after connecting.
		sslsock.connect(remoteAddress, connTimeout);
		sslsock.setSoTimeout(soTimeout);
		return sslsock;
	}

	@Override
	public Socket createSocket() throws IOException {
		return getSslContext().getSocketFactory().createSocket();
	}

	@Override
	public boolean isSecure(Socket socket) {
		// Every socket is reported as secure without being inspected.
		return true;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException {
		SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory()
				.createSocket(socket, host, port, autoClose);
		// Turns on every TLS protocol the socket supports, including ones the platform leaves
		// disabled by default. Obsolete SSL versions stay off.
		ArrayList<String> protocols = new ArrayList<String>();
		for (String p : sslSocket.getSupportedProtocols()) {
			if (!p.startsWith("SSL")) {
				protocols.add(p);
			}
		}
		sslSocket.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
		return sslSocket;
	}

	@Override
	public boolean equals(Object other) {
		// All instances compare equal and share one hash code, whatever context each one has
		// cached.
		return (other != null && other.getClass().equals(
				ClientCertSslSocketFactory.class));
	}

	@Override
	public int hashCode() {
		return ClientCertSslSocketFactory.class.hashCode();
	}

}
