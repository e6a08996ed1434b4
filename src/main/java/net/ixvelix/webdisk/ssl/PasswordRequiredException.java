/*
 * Signals that a .p12 file needs a password before it can be opened.
 */
package net.ixvelix.webdisk.ssl;

import java.security.cert.CertificateException;

public class PasswordRequiredException extends CertificateException {
	
	public PasswordRequiredException(String message) {
		super(message);
	}

}
