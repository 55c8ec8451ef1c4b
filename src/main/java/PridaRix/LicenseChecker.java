/*
 * Checks at run time whether the library may be used, through either a runtime key or a machine
 * license. A supplied runtime key is matched against embedded segment B, then checked against the
 * product version and build number; a key built for an older build throws an explanatory
 * exception. If that fails, checkMachineKey reads teltetix.lic from the cached path, the directory
 * holding the jar or classes, the user's home or the classpath. It parses the registry-style
 * sections, decodes the "@" key, and verifies the signature chosen by node id, then version, build
 * and expiration. The static licensePath caches the located file between calls.
 */
package PridaRix;

import teltetix.CertExtension;
import teltetix.CertExtensionList;
import teltetix.Certificate;
import teltetix.CertificateList;
import teltetix.Comment;
import teltetix.CommentList;
import teltetix.Connection;
import teltetix.ConnectionMap;
import teltetix.DefaultFtpEventListener;
import teltetix.DefaultHttpEventListener;
import teltetix.DefaultIpdaemonEventListener;
import teltetix.DefaultJsonEventListener;
import teltetix.DefaultMimeEventListener;
import teltetix.DefaultMxEventListener;
import teltetix.DefaultNetclockEventListener;
import teltetix.DefaultNetcodeEventListener;
import teltetix.DefaultPopEventListener;
import teltetix.DefaultRestEventListener;
import teltetix.DefaultRexecEventListener;
import teltetix.DefaultSyslogEventListener;
import teltetix.DefaultWhoisEventListener;
import teltetix.DefaultXmlEventListener;
import teltetix.Firewall;
import teltetix.HTTPCookie;
import teltetix.HTTPCookieList;
import teltetix.Header;
import teltetix.HeaderList;
import teltetix.TelteTixV16LicenseInstaller;
import teltetix.JSONElement;
import teltetix.JSONElementList;
import teltetix.LDAPAttribute;
import teltetix.LDAPAttributeList;
import teltetix.LDAPReference;
import teltetix.LDAPReferenceList;
import teltetix.MIMEPart;
import teltetix.MIMEPartList;
import teltetix.MessageRecipient;
import teltetix.MessageRecipientList;
import teltetix.Proxy;
import teltetix.ProxyList;
import teltetix.XMLAttribute;
import teltetix.XMLAttributeList;
import teltetix.XMLDeclaration;
import teltetix.XMLDeclarationList;
import teltetix.XMLElement;
import teltetix.XMLElementList;
import teltetix.XMLNamespace;
import teltetix.XMLNamespaceList;
import teltetix.XMPPBuddy;
import teltetix.XMPPBuddyList;
import teltetix.XMPPUserInfo;
import teltetix.XMPPUserInfoMap;

import java.net.URLDecoder;

public class LicenseChecker extends LicenseBase { 
  /**
   * Cached absolute path of the license file found last time; findLicenseFile reuses it while the
   * file still exists and resets it to null whenever a search fails.
   */
  private static String licensePath = null;

  // version information / flags
  public static final char    PROD_VER_MAJ = 'B';
  /**
   * Build number compared against the build limit encoded in desktop and runtime keys, and quoted
   * in the error messages.
   */
  public static final int    PROD_VER_INT = 6800;

  private CertExtension certExtension = null;
  private CertExtensionList certExtensionList = null;
  private Certificate certificate = null;
  private CertificateList certificateList = null;
  private Comment comment = null;
  private CommentList commentList = null;
  private Connection connection = null;
  private ConnectionMap connectionMap = null;
  private Firewall firewall = null;
  private Header header = null;
  private HeaderList headerList = null;
  private HTTPCookie httpCookie = null;
  private HTTPCookieList httpCookieList = null;
  private JSONElement jsonElement = null;
  private JSONElementList jsonElementList = null;
  private LDAPAttribute ldapAttribute = null;
  private LDAPAttributeList ldapAttributeList = null;
  private LDAPReference ldapReference = null;
  private LDAPReferenceList ldapReferenceList = null;
  private MessageRecipient messageRecipient = null;
  private MessageRecipientList messageRecipientList = null;
  private MIMEPart mimePart = null;
  private MIMEPartList mimePartList = null;
  private Proxy proxy = null;
  private ProxyList proxyList = null;
  private XMLAttribute xmlAttribute = null;
  private XMLAttributeList xmlAttributeList = null;
  private XMLDeclaration xmlDeclaration = null;
  private XMLDeclarationList xmlDeclarationList = null;
  private XMLElement xmlElement = null;
  private XMLElementList xmlElementList = null;
  private XMLNamespace xmlNamespace = null;
  private XMLNamespaceList xmlNamespaceList = null;
  private XMPPBuddy xmppBuddy = null;
  private XMPPBuddyList xmppBuddyList = null;
  private XMPPUserInfo xmppUserInfo = null;
  private XMPPUserInfoMap xmppUserInfoMap = null;
  private DefaultFtpEventListener defaultFtpEventListener = null;
  private DefaultHttpEventListener defaultHttpEventListener = null;
  private DefaultIpdaemonEventListener defaultIpdaemonEventListener = null;
  private DefaultJsonEventListener defaultJsonEventListener = null;
  private DefaultMimeEventListener defaultMimeEventListener = null;
  private DefaultMxEventListener defaultMxEventListener = null;
  private DefaultNetclockEventListener defaultNetclockEventListener = null;
  private DefaultNetcodeEventListener defaultNetcodeEventListener = null;
  private DefaultPopEventListener defaultPopEventListener = null;
  private DefaultRestEventListener defaultRestEventListener = null;
  private DefaultRexecEventListener defaultRexecEventListener = null;
  private DefaultSyslogEventListener defaultSyslogEventListener = null;
  private DefaultWhoisEventListener defaultWhoisEventListener = null;
  private DefaultXmlEventListener defaultXmlEventListener = null;

  /**
   * Writes 16 bytes into key starting at index 0, so key needs a length of at least 16. When
   * decode is nonzero, decodeSegment then transforms the bytes in place with the two given byte
   * parameters.
   */
  static void fillSegmentA(byte[] key, int decode) {
    int i=0;

    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';

    if (decode != 0) {
      decodeSegment(key, (byte) 'J', (byte) 'V'); 
    }
  }

  /**
   * Always decodes; every caller in this class uses this form.
   */
  static void fillSegmentA(byte[] key) {
    fillSegmentA(key, 1);
  }

  /**
   * Same layout as segment A: 16 bytes from index 0, decoded in place when decode is nonzero.
   */
  static void fillSegmentB(byte[] key, int decode) {
    int i=0;

    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';
    key[i++] = (byte) 'X';

    if (decode != 0) {
      decodeSegment(key, (byte) 'J', (byte) 'V'); 
    }
  }

  static void fillSegmentB(byte[] key) {
    fillSegmentB(key, 1);
  }

  /**
   * Appends a NUL so the decoded bytes end with a zero terminator; a null key stays null and
   * yields status 18 below.
   */
  static int verifyRuntimeKey(int secondsToPrompt, Class rtClassName, String runtimeKey) {
    byte keyDecoded[] = (runtimeKey != null ? getBytes(runtimeKey + "\0") : null);
    return verifyRuntimeKey(secondsToPrompt, rtClassName, keyDecoded);    
  }

  static int verifyRuntimeKey(int secondsToPrompt, Class rtClassName, byte runtimeKeyDecoded[]) {
    // Returns 0 only when the signature, version and build checks all pass. A build-date mismatch
    // does not return: it throws with a message instead.
    if (runtimeKeyDecoded == null) return 18;

    // first step is to verify specified runtime key against embedded segment
    int status = 0;
    // Has 17 slots while the segment fills 16, so index 16 stays zero after the fill.
    byte[] rtKeyEnb = new byte[17];
    fillSegmentB(rtKeyEnb);
    status = LIC_VERIFY_RTKEY(runtimeKeyDecoded, rtKeyEnb, secondsToPrompt);

    // the runtime key might still be above and beyond our current build date, so check that
    if (status == 0) {
      status = LIC_CHECK_RTKEY_VERSION(runtimeKeyDecoded, PROD_VER_MAJ);
    }
    if (status == 0) {
      status = LIC_CHECK_RTKEY_BLDDATE(runtimeKeyDecoded, PROD_VER_INT);
      if (status != 0) {
        int niRtkBuilddate = LIC_DATE_TO_BUILD_NUM(runtimeKeyDecoded);
        // Turns the status into a letter for the message; for example, status 3 gives 'A' + 3 =
        // 'D'.
        char ver = (char) ('A' + status);
        String nodeId = LIC_GETNODEID();
        String rtClassString = "IP*Works! 2016";
        if (rtClassName != null)
          rtClassString = rtClassString + " (" + rtClassName.getName() + " bean)";

        String errMsg = rtClassString + ". " +
          "The specified runtime license is only valid for use with IP*Works! 2016 " +
          "builds " + niRtkBuilddate + " and earlier. " + 
          "To use the current build (" + PROD_VER_INT + "), please generate a " + 
          "new runtime license from a valid license key. " +
          "For more information, please visit www.vendor.example or email " +
          "support@vendor.example " + 
          "[code: " + ver + " nodeid: " + nodeId + "].";
        throw new java.lang.RuntimeException(errMsg);
      }
    }

    return status;
  }

  /**
   * Throws RuntimeException when neither the runtime key nor a machine license is accepted;
   * otherwise it returns normally.
   */
  public static void checkRuntimeKey(int secondsToPrompt, Class rtClassName, String runtimeKey) {
    byte keyDecoded[] = (runtimeKey != null ? getBytes(runtimeKey + "\0") : null);
    checkRuntimeKey(secondsToPrompt, rtClassName, keyDecoded);
  }

  public static void checkRuntimeKey(int secondsToPrompt, Class rtClassName, byte runtimeKeyDecoded[]) {
    // A build-date mismatch throws inside verifyRuntimeKey, so it reaches the caller directly and
    // the machine-license fallback is not tried.
    int status = verifyRuntimeKey(secondsToPrompt, rtClassName, runtimeKeyDecoded);
    if (status != 0) {
      try {
        int[] status_out = new int[1];
        // checkMachineKey throws when no valid license is found; the catch rewraps only its
        // message. A successful call also builds a runtime key, whose result is discarded here.
        checkMachineKey(secondsToPrompt, rtClassName, status_out);
      } catch (Exception e) {
        throw new java.lang.RuntimeException(e.getMessage());
      }
    }
  }

  private static java.io.Reader openLicenseReader() {
    // Uses the installer class's loader so the resource is looked up on the same classpath as the
    // library; a null loader means no lookup is possible.
    ClassLoader loader = new TelteTixV16LicenseInstaller().getClass().getClassLoader();
    if (loader == null)
      return null;

    java.io.InputStream in = loader.getResourceAsStream("teltetix.lic");
    if (in == null)
      return null;

    // Used only when findLicenseFile returns null; the reader is closed by readLicenseStatus.
    return new java.io.InputStreamReader(in);    
  }

  private static String findLicenseFile() {
    // The cached path is trusted only while the file still exists, otherwise the full search is
    // repeated.
    if (licensePath != null && (new java.io.File(licensePath)).exists()) {
      return licensePath;
    }

    java.lang.Class c = new TelteTixV16LicenseInstaller().getClass();
    String className = c.getName();
    // The URL of the installer's own class file shows where the library was loaded from.
    String name = "/" + className.replace('.', '/') + ".class";
    java.net.URL url = c.getResource(name);
    if (url == null) {
      licensePath = null;
      return null;
    }

    String path = url.getFile();
    int offset = 0;
    // Drops a leading "file:" scheme, as found in jar URLs, when the prefix is cut off below.
    if (path.startsWith("file:")) { 
      offset = 5; 
    }
    // Everything after "!" is the entry inside a jar, so the search for the jar name stops there.
    int k = path.indexOf("!");
    if (k < 0) k = path.length();

    // Example for a jar: "file:/opt/lib/teltetix.jar!/teltetix/TelteTixV16LicenseInstaller.class"
    // finds the jar name, and the slash before it gives "/opt/lib" after the 5-character offset.
    // For a class directory such as "/app/classes/teltetix/…", the class-name fallback finds
    // "/teltetix/…", whose leading slash ends the prefix "/app/classes".
    int j = path.lastIndexOf("teltetix.jar", k);

    if (j < 0) { j = path.lastIndexOf("deploy.jar", path.length()); }
    if (j < 0) { j = path.lastIndexOf(name, path.length()); }
    if (j < 0) { j = path.length(); }
    int i = path.lastIndexOf("/", j);
    if (i < 0) { licensePath = null; return null; }

    path = path.substring(offset, i);
    path = path + "/teltetix.lic";

    // URLDecoder turns escapes such as %20 in the URL path back into real characters before the
    // file is checked.
    java.io.File file = new java.io.File(URLDecoder.decode(path));
    if (file.exists()) {
      licensePath = file.getAbsolutePath();
      return licensePath;
    }

    // Second location: the .nsoftware folder in the user's home, adding a separator when the home
    // path lacks one.
    path = System.getProperty("user.home");
    if (path != null) {
      if (!path.endsWith(java.io.File.separator))
        path = path + java.io.File.separator;
      path = path + ".nsoftware" + java.io.File.separator + "teltetix.lic";

      file = new java.io.File(URLDecoder.decode(path));
      if (file.exists()) {
        licensePath = file.getAbsolutePath();
        return licensePath;
      }
    }

    licensePath = null;
    return null;    
  }

  /**
   * Strips any characters found in chars from both ends and returns text itself when nothing was
   * stripped. For example, "\"IPJBV\"" with chars "\"" gives IPJBV, and an empty text comes back
   * unchanged.
   */
  private static String trimChars(String text, String chars) {
    char[] cs = text.toCharArray();
    int i = 0;
    int j = cs.length;

    while (i < j && chars.indexOf(cs[i]) > -1) i++;
    while (i < j && chars.indexOf(cs[j-1]) > -1) j--;

    if (i <= 0 && j >= cs.length) return text;
    return text.substring(i, j);
  }
  
  /**
   * Status codes set here: 6 when there is no license source or no "@" entry, 7 when the decoded
   * key starts with zero, 10 for an invalid class byte, and 8 for a missing or failed signature.
   * Other nonzero values come from the version, build and expiration checks. Results go out
   * through the one-element arrays key, license and currentVersion.
   */
  private static int readLicenseStatus(String keyPath, byte[] rtKey, int secondsToPrompt, String[] key, byte[][] license, String[] currentVersion) throws java.io.IOException {
    int where = 0;
    // Default request is "*" followed by a zero, which selects the "*" signature entry for keys
    // that need no activation.
    byte[] opReq = new byte[20]; opReq[where++] = '*';opReq[where++]=0;
    int status = 0;

    // This local shadows the static field; findLicenseFile updates the field itself.
    String licensePath = findLicenseFile();
    java.io.Reader reader = null;
    if (licensePath == null) {
      reader = openLicenseReader();
    }
    else {
      reader = new java.io.FileReader(licensePath);
    }
    if (reader == null)
      return 6;

    java.util.Hashtable keys = new java.util.Hashtable();
    java.io.BufferedReader br = new java.io.BufferedReader(reader);
    String line = null;
    String prefix = "[HKEY_LOCAL_MACHINE\\";
    String quotes = "\"";

    try {
      // Only a line that starts with the HKEY_LOCAL_MACHINE prefix opens a section, and each
      // section ends at the first empty line. A later header inside a section has no "=" and is
      // skipped, so its entries count toward the section already open.
      while ((line=br.readLine()) != null) {
        if (line.startsWith(prefix)) {
          // Entries are stored only for the section whose header matches keyPath exactly; for
          // duplicate names in it, the last value wins.
          boolean parseKeys = line.equals(prefix+keyPath+"]");
          while ((line=br.readLine()) != null) {
            if (line.length() == 0) break;
            int k = line.indexOf("=");
            if (k < 0) continue;
            String name = trimChars(line.substring(0, k), quotes);
            String value = trimChars(line.substring(k+1), quotes);

            if (parseKeys)
              keys.put(name, value);
            // Read from every section, not just the matching one, so the last IPJBV seen in the
            // file is kept.
            if (name.equals("IPJBV"))
              currentVersion[0] = value;
          }
        }
      }
    }
    finally {
      br.close();
    }

    if (!keys.containsKey("@")) { return 6; }
    
    key[0] = (String) keys.get("@");
    // Appends a NUL so the key bytes end with a zero terminator before decodeLicenseKey
    // unscrambles them in place.
    license[0] = getBytes(key[0] + "\0");

    // unscramble the key
    decodeLicenseKey(license[0], 0);

    if (license[0][0] == 0) {
      return 7;
    }

    if (!LIC_CLASS_VALID(license[0][5])) {
      return 10;
    }

    // A runtime key stored in the same section that verifies with status 0 accepts the license at
    // once, skipping the signature and expiration checks.
    if (keys != null && keys.containsKey("RTK") && 0 == verifyRuntimeKey(secondsToPrompt, null, (String)keys.get("RTK"))) {
      return 0;
    }

    if (LIC_CLASS_NOACTIVATION(license[0][5])) {
      where = 0; opReq[where++] = '*';opReq[where++]=0;
    }
    else {
      String nodeid = LIC_GETNODEID();
      opReq = getBytes(nodeid);
    }

    byte signature[] = null;

    // grab the correct signature using first 8 chars
    // of the nodeid.
    try {
      // The first 8 characters of the node id name the signature entry, and any request starting
      // with "*" maps to the single "*" entry. Any exception while picking the entry yields 8.
      String subkey = getString(opReq, 0, 8);
      if (subkey.charAt(0) == '*')
        subkey = "*";
      String sig = null;
      if (keys != null)
        sig = (String) keys.get(subkey);

      if (sig == null)
        return 8;
      
      signature = getBytes(sig + "\0");
    }
    catch (Exception e) {
      return 8;
    }

    // A "*" request verifies without a node id, so a signature from that entry is not tied to one
    // machine.
    if (opReq[0] == (byte) '*') {
      status = LIC_VERSIG(license[0], null, signature, rtKey);
    }
    else {
      status = LIC_VERSIG(license[0], opReq, signature, rtKey);
    }

    // Version and build failures return their own codes, while a failed signature check becomes 8.
    if (status == 0) {
      status = LIC_CHECK_DTKEY_VERSION(license[0], PROD_VER_MAJ);
      if (status != 0) return status;
    }
    if (status == 0) {
      status = LIC_CHECK_DTKEY_BLDDATE(license[0], PROD_VER_INT);
      if (status != 0) return status;
    }
      
    if (status != 0)
      return 8;

    return LIC_CHECK_EXPIRATION(license[0]);
  }

  /**
   * For a single-control key, secondsToPrompt is compared with the two digits at bytes 6 and 7.
   * For example, bytes '0' and '7' give 10*0 + 7 = 7. When they differ, the subsection keyPath\N
   * for that number must hold a matching single-control key, or the result is 10 or 11.
   */
  private static int checkLicenseSlot(String keyPath, byte[] rtKey, int secondsToPrompt, String[] key, byte[][] license, String[] currentVersion) throws java.io.IOException {
    int status = 0;
    status = readLicenseStatus(keyPath, rtKey, secondsToPrompt, key, license, currentVersion);
    if (status != 0) return status; // return now if this slot contains no valid key
    if (license[0] == null) return status;
    
    if (!LIC_CLASS_SINGLECONTROL(license[0][5])) return status; // return now if this is not a single-control key
    if (secondsToPrompt == 10*(license[0][6]-'0') + (license[0][7]-'0')) return 0;

    // otherwise, look up the subkey for this control
    int status_new = status;
    status = readLicenseStatus(keyPath + "\\" + secondsToPrompt, rtKey, secondsToPrompt, key, license, currentVersion);
    if (status != 0) {
      // status_new is 0 here, so a 5 from the subsection lookup falls back to accepting the parent
      // key.
      if (status == 5) { return status_new; }
      else return status;
    }
    if (!LIC_CLASS_SINGLECONTROL(license[0][5])) return 10; // the subkey is not a single-control key
    if (secondsToPrompt != 10*(license[0][6]-'0') + (license[0][7]-'0'))
      return 11;

    return 0;
  }

  public static String checkMachineKey(int secondsToPrompt, Class rtClassName, int[] exitNum) throws Exception {
    // Defaults to building a runtime key, so the result is that key or null.
    return checkMachineKey(secondsToPrompt, rtClassName, exitNum, new String[1], true);
  }

  public static String checkMachineKey(int secondsToPrompt, Class rtClassName, int[] exitNum, String[] currentVersion, boolean shouldCreateKeyFile) throws Exception {
    String teltetixClassName = "IP*Works! 2016";
    if (rtClassName != null)
      teltetixClassName = teltetixClassName + " (" + rtClassName.getName() + " bean)";
    String expMsg = teltetixClassName + ". ";

    byte omniPowerLegacyDynKey[] = new byte[16];
    fillSegmentA(omniPowerLegacyDynKey);
    byte[][] license = new byte[1][];

    // currentVersion is passed in the key position, so it receives the raw "@" entry; the IPJBV
    // value goes to a throwaway array.
    exitNum[0] = checkLicenseSlot("SOFTWARE\\nsoftware\\RT\\IPJBV", omniPowerLegacyDynKey, secondsToPrompt, currentVersion, license, new String[1]);
    
    // A signature failure on an expiring key is accepted when the App Engine URL fetch class can
    // be loaded; Class.forName throws otherwise and the status stays 8.
    if (exitNum[0] == 8 && LIC_CLASS_EXPIRING(license[0][5])) {
      try {
        Class.forName("com.google.appengine.api.urlfetch.URLFetchService");
        exitNum[0] = 0;     // accept the trial license when the App Engine URL fetch service is present
      } catch (Exception e) {}
    }

    if (exitNum[0] != 0) {
      String helpMsg = null;
      switch(exitNum[0]) {
        case 8:
          // the license is installed but not activated
          helpMsg = expMsg + "This system contains a license for IP*Works! 2016 that has been installed but not activated.  You must run setup in order to activate the license on this system";
          break;
        case 9:
          helpMsg = expMsg + "This system contains a trial license for IP*Works! 2016 that has expired.  Please visit www.vendor.example or email support@vendor.example for information on purchasing a license or extending your trial";
          break;
        case 14:
          // the license only covers builds up to its own build number
          int niDtkBuilddate = LIC_DATE_TO_BUILD_NUM(license[0]);
          helpMsg = expMsg + "This system contains a license for IP*Works! 2016 that is only valid for use with builds " + niDtkBuilddate + " and earlier, but the current build is " + PROD_VER_INT+ ". Please visit www.vendor.example or email support@vendor.example for more information";
          break;
        default:
          helpMsg = expMsg + "Could not find a valid license for using IP*Works! 2016 on this system.  To obtain a trial license, please visit www.vendor.example or email support@vendor.example";
          break;
      }

      // For example, status 8 becomes 'A' + 8 = 'I' in the message.
      char ver = (char) ('A' + exitNum[0]);
      String nodeId = LIC_GETNODEID();
      throw new java.lang.RuntimeException(helpMsg + " " + "[code: " + ver + ", nodeid: " + nodeId + "].");
    }

    // Without key creation, the result is a days-left note for expiring keys, or the "@" key text
    // otherwise.
    if (!shouldCreateKeyFile) {
      if (LIC_CLASS_EXPIRING(license[0][5])) {
        return "EXPIRING TRIAL" + " [" + LIC_DAYS_TO_EXPIRATION(license[0]) + " DAYS LEFT]";
      }
      return currentVersion[0];
    }
    
    // Expiring and non-embeddable key classes produce no runtime key, so the caller gets null.
    if (LIC_CLASS_EXPIRING(license[0][5]))
      return null;

    // if this key cannot be embedded with the license file
    if (!LIC_CLASS_EMBEDDABLE(license[0][5]))
      return null;

    byte[] rtKeyEnb = new byte[16];
    fillSegmentB(rtKeyEnb);

    // build the runtime key
    byte[] rtKeyErb = new byte[129];
    // The key text is padded with spaces and ends in a zero terminator before LIC_MAKE_RTKEY
    // combines it with segment B into the 129-byte buffer. Only its first 128 bytes are returned
    // as a string.
    byte licensekey[] = getBytes(currentVersion[0] + "                                           \0");
    LIC_MAKE_RTKEY(rtKeyErb, licensekey, rtKeyEnb);
    return getString(rtKeyErb, 0, 128);
  }
};
