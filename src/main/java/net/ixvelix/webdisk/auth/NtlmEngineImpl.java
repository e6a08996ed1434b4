/*
 * Builds the NTLM handshake messages for HttpClient using the jcifs NTLMSSP classes. The type 1
 * message is made from fixed flags. The type 3 response is computed from the server's Base64 type
 * 2 challenge together with the user's credentials. Both messages are returned Base64-encoded, and
 * no state is kept between the two calls.
 */
package net.ixvelix.webdisk.auth;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

import java.io.IOException;

import org.apache.http.impl.auth.NTLMEngine;
import org.apache.http.impl.auth.NTLMEngineException;

public class NtlmEngineImpl implements NTLMEngine {

	// Flags sent with the type 1 message
	private static final int ntlmFlags = -1610055676;

	@Override
	public String generateType1Msg(String domain, String workstation) {
		Type1Message msg = new Type1Message(ntlmFlags, domain, workstation);
		return Base64.encode(msg.toByteArray());
	}

	@Override
	public String generateType3Msg(String username, String password,
			String domain, String workstation, String challenge)
			throws NTLMEngineException {
		Type2Message t2m;
		try {
			t2m = new Type2Message(Base64.decode(challenge));
		} catch (IOException ex) {
			// A challenge that jcifs cannot parse surfaces as NTLMEngineException, the checked
			// type that NTLMEngine allows, with the IOException kept as its cause.
			throw new NTLMEngineException("Error in type2 message", ex);
		}
		// Drop the target type flags of the challenge
		int newFlags = t2m.getFlags() & ~0x00030000;
		Type3Message t3m = new Type3Message(t2m, password, domain, username, workstation,
				newFlags);
		return Base64.encode(t3m.toByteArray());
	}
}
