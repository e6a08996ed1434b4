/*
 * Combines a list of X509KeyManagers into one. Alias choice, certificate chains and private keys
 * come from the first manager, in list order, that gives a usable answer. Alias listings are
 * merged from all managers. The list is kept as passed, and its elements are cast to
 * X509KeyManager only as they are used.
 */
package net.ixvelix.webdisk.ssl;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Properties;

import javax.net.ssl.X509KeyManager;

/**
 * Key manager that asks each of its key managers in turn and uses the first answer.
 */
public class CompositeKeyManager implements X509KeyManager {
    private Properties properties;
    private X509KeyManager keyManager;

	private final ArrayList keyManagers;


	public CompositeKeyManager(ArrayList keyManagers) {
		this.keyManagers = keyManagers;
	}

	@Override
	public String chooseClientAlias(String[] keyType, Principal[] issuers,
			Socket socket) {
		// Returns null when the list is empty or when no manager picks an alias.
		String alias = null;
		for (X509KeyManager keyManager : (ArrayList<X509KeyManager>) keyManagers) {

            alias = keyManager.chooseClientAlias(keyType, issuers,socket);
			if ( alias != null )
				break;
		}
		return alias;
	}

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        String alias = null;
        for (X509KeyManager keyManager : (ArrayList<X509KeyManager>) keyManagers) {
            alias = keyManager.chooseServerAlias(keyType, issuers,socket);
            if ( alias != null )
                break;
        }
        return alias;
    }
	

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
    	// A chain counts only if it is non-null and non-empty. An empty array from one manager
    	// lets the next one answer, and if no manager has a chain the result is null.
    	X509Certificate[] certificateChain = null;
        for (X509KeyManager keyManager : (ArrayList<X509KeyManager>) keyManagers) {
        	certificateChain = keyManager.getCertificateChain(alias);
	        if (certificateChain!=null && certificateChain.length>0) {
	        	return certificateChain;
	        }
        }
        return null;
    }

	@Override
	public String[] getClientAliases(String keyType, Principal[] issuers) {
		String[] aliases = null;
		ArrayList list = new ArrayList();
		
        for (X509KeyManager keyManager : (ArrayList<X509KeyManager>) keyManagers) {
        	aliases = keyManager.getClientAliases(keyType, issuers);
        	if (aliases != null)
        		for (String a : aliases)
        			list.add(a);
        }
        // Aliases are joined in list order with duplicates kept: for example, [a] and [a, b] give
        // [a, a, b]. When no manager reports any alias, null is returned instead of an empty
        // array.
        return list.size()==0?null:(String[]) list.toArray(new String[list.size()]);
	}

	@Override
	public PrivateKey getPrivateKey(String alias) {
		PrivateKey key = null;
        for (X509KeyManager keyManager : (ArrayList<X509KeyManager>) keyManagers) {
        	key = keyManager.getPrivateKey(alias);
        	if(key!=null)
        		break;
        }
        return key;
    }

	@Override
	public String[] getServerAliases(String keyType, Principal[] issuers) {
		String[] aliases = null;
		ArrayList list = new ArrayList();
		
        for (X509KeyManager keyManager : (ArrayList<X509KeyManager>) keyManagers) {
        	aliases = keyManager.getServerAliases(keyType, issuers);
        	if (aliases != null)
        		for (String a : aliases)
        			list.add(a);
        }
        // Uses the same merge rule as getClientAliases: order and duplicates are kept, and the
        // result is null when nothing is found.
        return list.size()==0?null:(String[]) list.toArray(new String[list.size()]);
	}

}
