/*
 * Supplies TLS sockets to HttpClient, both newly created ones and TLS layered over an existing
 * connection. All sockets come from one SSLContext per factory, built lazily on first use, whose
 * server checks are delegated to ThumbprintTrustManager. connectSocket falls back to createSocket
 * when no socket is given, then binds, connects and sets the read timeout in that order.
 */
package net.ixvelix.webdisk.client;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class SslSocketFactory implements LayeredSocketFactory, SocketFactory {

    /**
     * Null until getSslContext first runs, then reused for every later socket of this factory.
     */
    private SSLContext sslContext = null;

    /**
     * Creates a TLS context that checks server certificates with a {@link ThumbprintTrustManager}.
     *
     * @return SSLContext
     * @throws java.io.IOException
     */
    private static SSLContext createSslContext() throws IOException {

        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with a null stream gives an empty in-memory store, which
            // ThumbprintTrustManager hands to its TrustManagerFactory.
            trustStore.load(null, null);

            SSLContext ctx = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; the single trust manager
            // decides which server chains pass.
            ctx.init(null, new TrustManager[]{
                    new ThumbprintTrustManager(trustStore)
            }, new SecureRandom());

            return ctx;
        } catch (Exception e) {
            // Any set-up failure (key store, algorithm or init) is rethrown as IOException so
            // callers see one checked type; only the message is carried over, not the cause.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Returns the SSL context, creating it on first use.
     *
     * @return SSLContext
     * @throws java.io.IOException
     */
    private SSLContext getSslContext() throws IOException {
        if (this.sslContext == null) {
            this.sslContext = createSslContext();
        }
        return this.sslContext;
    }

    /**
     * @see SocketFactory#connectSocket(java.net.Socket,
     * String, int,
     * java.net.InetAddress, int, org.apache.http.params.HttpParams)
     */
    @Override
    public Socket connectSocket(
            final Socket socket,
            final String host,
            final int port,
            final InetAddress localAddress,
            final int localPort,
            final HttpParams params) throws IOException {

        final int connectionTimeout = HttpConnectionParams.getConnectionTimeout(params);
        final int soTimeout = HttpConnectionParams.getSoTimeout(params);
        final InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A socket passed in by the caller must already be an SSLSocket, or this cast throws
        // ClassCastException.
        final SSLSocket sslsock = (SSLSocket) ((socket != null) ? socket : createSocket());
        // Binds only when a local address or port was asked for; otherwise the system picks both
        // during connect.
        if ((localAddress != null) || (localPort > 0)) {

            // we need to bind explicitly
            final int bindPort = (localPort > 0) ? localPort : 0;
            final InetSocketAddress isa = new InetSocketAddress(localAddress, bindPort);
            sslsock.bind(isa);
        }
        // The connection timeout comes from HttpParams; as with Socket.connect, 0 means wait
        // without limit.
        sslsock.connect(remoteAddress, connectionTimeout);
        // Set after connecting so it governs reads only; 0 again means no limit.
        sslsock.setSoTimeout(soTimeout);

        return sslsock;
    }

    /**
     * @see SocketFactory#createSocket()
     */
    @Override
    public Socket createSocket() throws IOException {

        // the cast makes sure that the factory is working as expected
        final SSLSocket socket = (SSLSocket) getSslContext().getSocketFactory().createSocket();
        socket.getSupportedProtocols();

        // Sockets from this method speak only TLSv1.2, so a server without TLSv1.2 fails the
        // handshake.
        socket.setEnabledProtocols(new String[]{"TLSv1.2"});
        return socket;
    }

    /**
     * @see LayeredSocketFactory#createSocket(java.net.Socket,
     * String, int,
     * boolean)
     */
    @Override
    public Socket createSocket(final Socket socket,
                               final String host,
                               final int port,
                               final boolean autoClose) throws IOException {

        final SSLSocket sslSocket =
                (SSLSocket) getSslContext().getSocketFactory().createSocket(socket, host, port, autoClose);

        // Layered sockets, unlike createSocket(), enable every protocol the provider supports,
        // leaving the version to negotiation.
        sslSocket.setEnabledProtocols(sslSocket.getSupportedProtocols());
        return sslSocket;
    }

    @Override
    public boolean equals(final Object obj) {
        // All instances of exactly this class are equal and share one hash code, so HttpClient
        // treats any two of them as the same factory.
        return ((obj != null) && obj.getClass().equals(SslSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return (SslSocketFactory.class.hashCode());
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Every socket is reported secure, whatever is passed in.
        return true;
    }
}
