/*
 * Obtains a Kerberos (SPNEGO) authentication token for a user and hands it to a subclass through
 * abstract and overridable hooks. A subclass implements processToken, which carries each outgoing
 * GSS token to the server and returns the reply, and log; it may override getMessage, setToken and
 * setPrincipal to receive results. getKerberosToken logs in through JAAS with a name/password
 * callback, sets the JVM-wide krb5 realm and KDC properties for the duration of the call, runs the
 * GSS context loop as the logged-in Subject, and restores those properties in its finally block.
 * toKerberosUser and toKerberosPrincipal reshape slash-separated names before they are used.
 */
package SyveLin;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.MessageProp;
import org.ietf.jgss.Oid;

abstract class KerberosAuthenticator {
	
	/**
	 * Built once in a static initialiser; a GSSException leaves the field null, and getSpnegoOid
	 * then returns that null to createName.
	 */
	private static Oid spnegoOid;
	static {
		spnegoOid = null;
		try {
			spnegoOid = new Oid("1.3.6.1.5.5.2");
		} 
		catch (GSSException ex) { }
	}

	private static Oid krb5Oid;
	static {
		krb5Oid = null;
		try {
			krb5Oid = new Oid("1.2.840.113554.1.2.2");
		} 
		catch (GSSException ex) { }
	}

	public Oid getSpnegoOid() {
		return spnegoOid;
	}

	public Oid getKrb5Oid() {
		return krb5Oid;
	}
	
	/**
	 * Receives each token produced by initSecContext and must return the peer's reply; returning
	 * null ends the exchange loop even if the context is not yet established.
	 */
	public abstract byte[] processToken(byte[] token);
	
	/**
	 * Default returns null, so no MIC is computed and setToken is never called unless a subclass
	 * overrides this.
	 */
	public byte[] getMessage() {
		return null;
	}
	
	public void setToken(byte[] token) {
		
	}

	public void setPrincipal(String principalName){
		
	}
	
	public abstract void log(String line);
	
	/*
	 * Get and apply Kerberos authentication token
	 */
	public static void getKerberosToken(KerberosAuthenticator auth, final String userName, final String domain, final String password, final String spn, final String options, String realm, String kdc, boolean autoset) {
        // The password is never written to the log; only "***" is appended in its place.
        StringBuffer sb = new StringBuffer();
		sb.append("Starting get Kerberos authentication token.").append("\r\n");
		sb.append("Parameters:").append("\r\n");
		sb.append("\tname=\"").append(userName).append("\", domain=\"").append(domain).append("\"");
		sb.append(", password=\"").append("***").append("\"");
		sb.append(", spn=\"").append(spn).append("\", options=\"").append(options).append("\"");
		sb.append(", realm=\"").append(realm).append("\", kdc=\"").append(kdc).append("\"");
		sb.append(", autoSet=\"").append(autoset).append("\"");
		auth.log(sb.toString());
	    // Previous property values are captured before anything is changed so the finally block
	    // can put them back; realmSet and kdcSet record whether this call overwrote them.
	    boolean realmSet = false;
	    String defaultRealm = System.getProperty("java.security.krb5.realm");
	    boolean kdcSet = false;
	    String defaultKdc = System.getProperty("java.security.krb5.kdc");
		try {
			final String user = toKerberosUser(userName);
			auth.log("UserName: " + user);
    		final Map<String, String> configOptions = new HashMap<String, String>();
    		// Splits options such as "a=b;c=d" into a map for KerberosLoginConfig; parts that
    		// yield fewer than two pieces are skipped, and a repeated key keeps its last value.
    		String[] configArray = OidUtil.split(options, ";", true, false);
    		for(int i = 0; i < configArray.length; i++) {
    			String[] pair = OidUtil.split(configArray[i], "=", true, false);
    			if(pair.length >= 2)
    				configOptions.put(pair[0], pair[1]);
    		}
    		
    		// Configure realm and kdc
    		try {
    			// Realm and KDC are derived only when no Kerberos configuration can be read,
    			// and only when autoset is true. Explicit realm and kdc arguments are applied
    			// either way.
    			java.io.File krbConfig = new java.io.File(System.getProperty("java.security.krb5.conf", "/etc/krb5.conf"));
    			if (!krbConfig.isFile() || !krbConfig.canRead())
    				throw new IOException("Cannot read " + krbConfig);
    			auth.log("Config: " + krbConfig);
    		}
    		catch(Throwable ex) {
    			if(autoset) {
        	        if (OidUtil.isNullOrEmpty(realm)) {
        	        	if (OidUtil.isNullOrEmpty(domain)) {
		    	    		int index = user.lastIndexOf("@");
		    	    		if(index >= 0)
				        		realm = user.substring(index + 1);
        	        	}
        	        	else
        	        		realm = domain;
            		}
        	        if (OidUtil.isNullOrEmpty(kdc)) {
        	        	// The KDC is the text after the last '/' of the SPN, or failing that after
        	        	// the last '@', e.g. "HTTP/web.corp.com" gives "web.corp.com".
        	        	int index = spn.lastIndexOf("/");
        	        	if (index < 0)
        	        		index = spn.lastIndexOf("@");
        	        	if (index >= 0)
        	        		kdc = spn.substring(index + 1);
            		}
    			}
    		}
            // These properties are process-wide, so other Kerberos work in the same JVM sees these
            // values until the finally block restores them.
            if (!OidUtil.isNullOrEmpty(realm)) {
            	realmSet = true;
                System.setProperty("java.security.krb5.realm", realm);
    			auth.log("Realm: " + realm);
            }
            if (!OidUtil.isNullOrEmpty(kdc)) {
            	kdcSet = true;
                System.setProperty("java.security.krb5.kdc", kdc);
    			auth.log("KDC: " + kdc);
            }

			auth.log("Starting login.");
			
			// The handler answers the name callback only when user is non-empty and always answers
			// the password callback.
			LoginContext lc = new LoginContext(KerberosLoginConfig.class.getName(), null, new CallbackHandler() {
				public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
					for (int i = 0; i < callbacks.length; i++) {
						if (callbacks[i] instanceof javax.security.auth.callback.NameCallback && !OidUtil.isNullOrEmpty(user))
							((javax.security.auth.callback.NameCallback) callbacks[i]).setName(user);
						else if (callbacks[i] instanceof javax.security.auth.callback.PasswordCallback) {
							((javax.security.auth.callback.PasswordCallback) callbacks[i]).setPassword(password.toCharArray());
						}
					}
				}
			}, new KerberosLoginConfig(configOptions));

	        // A failed login throws here and is reported by the outer catch as an
	        // EccRuntimeException.
	        lc.login();
	        Subject subj = lc.getSubject();
	        auth.log("Finished login.");
	        
	        auth.log("Starting get security context.");
	        auth.log("SPN: " + toKerberosPrincipal(spn));
	        GSSManager manager = GSSManager.getInstance();
	        GSSName serverName = manager.createName(toKerberosPrincipal(spn), GSSName.NT_HOSTBASED_SERVICE, auth.getSpnegoOid());
	        // A null credential lets GSS use the Kerberos credentials of the Subject under which
	        // initSecContext later runs via doAs.
	        final GSSContext gssContext = manager.createContext(serverName, auth.getKrb5Oid(), null, GSSContext.DEFAULT_LIFETIME);
	        try {
	        	Subject.doAs(subj, new PrivilegedAction<byte[]>() {
					public byte[] run() {
						return doKerberosExchange();
					}
					
					public byte[] doKerberosExchange() {
						try {
					        // The request flags must be set before the first initSecContext call,
					        // since GSS only honours them while the context is being initiated.
					        gssContext.requestMutualAuth(true);
					        gssContext.requestConf(true);
					        gssContext.requestInteg(true);
					        gssContext.requestReplayDet(true);
					        gssContext.requestSequenceDet(true);

							// The first round passes an empty token; each later round feeds the
							// server reply returned by processToken back in.
							byte[] clientToken = new byte[0];

							while(clientToken != null && !gssContext.isEstablished())
								clientToken = auth.processToken(gssContext.initSecContext(clientToken, 0, clientToken.length));

							if(gssContext.isEstablished()) {
								auth.setPrincipal(gssContext.getSrcName().toString());
								byte[] bytesToEncrypt = auth.getMessage();
								if(bytesToEncrypt != null) {
									// The MIC is computed over the subclass's message with QOP 0
									// and is delivered through setToken rather than returned.
									byte[] encryptedMsg = gssContext.getMIC(bytesToEncrypt, 0, bytesToEncrypt.length, new MessageProp(0, true));
									auth.setToken(encryptedMsg);
								}
							}
						}
						catch(GSSException ex) {
							// A GSSException here is passed on to the caller, and setToken is not
							// called.
							throw new RuntimeException(ex);
						}
						// The return value of doAs is not used; all results reach the caller
						// through setPrincipal and setToken.
						return null;
					}
				});
	        }
	        finally {
	        	// Disposing in finally releases the context even when the exchange throws.
	        	gssContext.dispose();
	        }
	        auth.log("Finished get security context.");
		}
	    catch(Throwable ex) {
	    	// Every failure, including the RuntimeException wrapping a GSSException, is logged
	    	// with its message and rethrown wrapped with code 0.
	    	auth.log("ERROR: " + ex.getMessage());
	        throw new EccRuntimeException(ex, 0, "Cannot get Kerberos authentication token.");
	    }
	    finally {
	    	auth.log("Finished get Kerberos authentication token.");

	        // Restores the earlier realm, or clears the property when there was none, but only if
	        // this call had set it.
	        if (realmSet) {
	        	if (defaultRealm != null)
	                System.setProperty("java.security.krb5.realm", defaultRealm);
	        	else
	                System.clearProperty("java.security.krb5.realm");
	        }
	        if (kdcSet) {
	        	if (defaultKdc != null)
	                System.setProperty("java.security.krb5.kdc", defaultKdc);
	        	else
	                System.clearProperty("java.security.krb5.kdc");
	        }
	    }
	}
	
	/**
	 * Returns the SPN unchanged when empty, when it already has an '@', or when it has no '/';
	 * otherwise every '/' becomes '@', so "a/b/c" becomes "a@b@c".
	 */
	private static String toKerberosPrincipal(String spn) {
		if(OidUtil.isNullOrEmpty(spn))
			return spn;
		
		if(spn.contains("@") || spn.contains("/") == false)
			return spn;
		
		return spn.replace('/', '@');
	}
	
	private static String toKerberosUser(String userName) {
		if(OidUtil.isNullOrEmpty(userName))
			return userName;
		
		if(userName.contains("@") || userName.contains("/") == false)
			return userName;
		
		int index = userName.indexOf("/");
		String domain = userName.substring(0, index);
		String user = userName.substring(index + 1);
		
		if(domain.contains(".") == false)
			domain = domain + ".COM";
		
		return user + "@" + domain;
	}
}
