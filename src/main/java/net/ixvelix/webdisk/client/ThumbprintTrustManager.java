package net.ixvelix.webdisk.client;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.ixvelix.webdisk.models.AppSettings;
import net.ixvelix.webdisk.utils.Log2;

public class ThumbprintTrustManager
        implements X509TrustManager {

    private static final String TAG = "WebDAVX509TrustManager";

    private static final X509Certificate[] NO_CERTS = new X509Certificate[0];

    public static boolean disableThumbprintCheck = false;

    private X509TrustManager defaultTrustManager = null;

    public ThumbprintTrustManager(final KeyStore thumbPrintKeyStore) throws KeyStoreException, NoSuchAlgorithmException {

        /*
         * Create a trust manager factory with the default algorithm.
         */
        final TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

        /*
         * Inject a key store into the trust manager factory. This will be the
         * store that the factory will use to perform certificate chain
         * validation.
         */
        tmf.init(thumbPrintKeyStore);

        /*
         * Take the first trust manager of the factory; fail if there is none.
         */
        final TrustManager[] managers = tmf.getTrustManagers();
        if (managers.length == 0) {
            throw new NoSuchAlgorithmException("No trust manager found");
        }

        // Set the default trust manager.
        this.defaultTrustManager = (X509TrustManager) managers[0];

    }

    // Calculate a thumbprint for a certificate
    private String thumbprint(final X509Certificate cert)
            throws NoSuchAlgorithmException, CertificateEncodingException {
        final MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(cert.getEncoded());
        return toHex(md.digest());
    }

    // Given a byte array, return a Hex-formatted string
    private String toHex(final byte[] bytes) {
        final char HEXADECIMAL[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        final StringBuffer sb = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; ++i) {
            sb.append(HEXADECIMAL[(bytes[i] & 0xf0) >> 4]);
            sb.append(HEXADECIMAL[bytes[i] & 0xf]);
        }

        return sb.toString();
    }

    /**
     * @see X509TrustManager#checkClientTrusted(X509Certificate[],
     * String)
     */
    @Override
    public void checkClientTrusted(
            final X509Certificate[] certificates,
            String s) {
        Log2.debug(TAG, "checkClientTrusted");

        // Client certificates are not checked
    }

    /**
     * @see X509TrustManager#checkServerTrusted(X509Certificate[],
     * String)
     */
    @Override
    public void checkServerTrusted(
            final X509Certificate[] certificates, String authType)
            throws CertificateException {

        Log2.debug(TAG, "checkClientTrusted");

        if (!disableThumbprintCheck && certificates.length > 0) {
            try {
                X509Certificate x509Certificate = certificates[0];

                String newThumborint = thumbprint(certificates[0]);
                Log2.info(TAG, "Thumbprint = " + newThumborint);

                String oldThumborint = AppSettings.getInstance().getSslThumbprint();
                Log2.info(TAG, "Old Thumbprint = " + oldThumborint);

                if (oldThumborint != null && newThumborint != null) {
                    if (!oldThumborint.equals(newThumborint)) {
                        throw new CertificateValidationException(newThumborint);
                    }
                } else {
                    // Remember the thumbprint for later connections.
                    AppSettings.getInstance().setSslThumbprint(newThumborint);
                }
            } catch (NoSuchAlgorithmException algo_exception) {
                throw new CertificateException(algo_exception.getMessage());
            }
        }
    }

    /**
     * @see X509TrustManager#getAcceptedIssuers()
     */
    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }

}
