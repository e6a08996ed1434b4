/*
 * Combines a list of X509TrustManagers so that a chain is trusted as soon as any one of them
 * accepts it. Rejections from earlier managers are swallowed. A single CertificateException is
 * thrown only when every manager refuses or the list is empty. Accepted issuers are all managers'
 * issuers joined in list order.
 */
package net.ixvelix.webdisk.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager that accepts a chain when any of its trust managers accepts it.
 */
public class CompositeTrustManager implements X509TrustManager {

	private final ArrayList trustManagers;

	public CompositeTrustManager(ArrayList trustManagers) {
		this.trustManagers = trustManagers;
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {		
		for (X509TrustManager trustManager : (ArrayList<X509TrustManager>) trustManagers) {
            try {
                trustManager.checkClientTrusted(chain, authType);

                return /* (trusted) */;
            } catch (CertificateException e) {
            }
        }

        // The individual rejection reasons are discarded, so this message is all the caller sees.
        throw new CertificateException(
                "None of the TrustManagers trust this certificate chain");

	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		for (X509TrustManager trustManager : (ArrayList<X509TrustManager>) trustManagers) {
            try {
                trustManager.checkServerTrusted(chain, authType);

                return /* (trusted) */;
            } catch (CertificateException e) {
            }
        }

        throw new CertificateException(
                "None of the TrustManagers trust this certificate chain");
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		X509Certificate[] issuers = null;
		ArrayList list = new ArrayList();
		
		for (X509TrustManager trustManager : (ArrayList<X509TrustManager>) trustManagers) {
        	issuers = trustManager.getAcceptedIssuers();
        	for (X509Certificate c : issuers)
        		list.add(c);
        }
        // An all-empty result is returned as null rather than as an empty array.
        return list.size()==0?null:(X509Certificate[])list.toArray(new X509Certificate[list.size()]);
	}

}
