package net.ixvelix.webdisk.client;

import java.security.cert.CertificateException;

/**
 * Thrown by ThumbprintTrustManager when the server certificate no longer matches the stored
 * thumbprint. The message is the new SHA-1 thumbprint.
 */
public class CertificateValidationException extends CertificateException {

	private static final long serialVersionUID = 1L;

	public CertificateValidationException(String thumbprint) {
		super(thumbprint);
	}
}
