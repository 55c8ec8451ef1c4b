/*
 * Decides whether the library may run by checking either a runtime key passed in by the caller or
 * a license stored in a text file of registry-style sections. checkRuntimeKey tries the runtime
 * key first and falls back to checkMachineKey. checkMachineKey reads the license through
 * validateLicenseWithSubKey and readLicense, turns a nonzero status into an exception message, and
 * can derive a runtime key from an embeddable license. findLicenseFilePath keeps the path it finds
 * in a static field that later calls reuse while the file still exists, and a classpath resource
 * is the last source tried.
 */
package FenlaVik;

import melbevan.CertExtension;
import melbevan.CertExtensionList;
import melbevan.Certificate;
import melbevan.CertificateList;
import melbevan.DefaultPsclientEventListener;
import melbevan.DefaultSftpserverEventListener;
import melbevan.DefaultSshclientEventListener;
import melbevan.DefaultSshdaemonEventListener;
import melbevan.DefaultSshreversetunnelEventListener;
import melbevan.Firewall;
import melbevan.TelteTixSSHV16LicenseInstaller;
import melbevan.PSProperty;
import melbevan.PSPropertyMap;
import melbevan.SFTPConnection;
import melbevan.SFTPConnectionMap;
import melbevan.SFTPFileAttributes;
import melbevan.SFTPFileAttributesList;
import melbevan.SSHChannel;
import melbevan.SSHChannelMap;
import melbevan.SSHConnection;
import melbevan.SSHConnectionMap;
import melbevan.SSHPrompt;
import melbevan.SSHPromptList;
import melbevan.SSHRTChannel;
import melbevan.SSHRTChannelMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Hashtable;

public class LicenseChecker extends LicenseBase
{
  /**
   * Compared against the version letter stored in runtime and machine keys by the LicenseBase
   * version checks.
   */
  public static final char PROD_VER_MAJ = 'B';
  /**
   * Build number that key build dates are checked against; it also appears in the build-too-new
   * error messages.
   */
  public static final int PROD_VER_INT = 6800;

  /**
   * Shared by every call in the JVM; it is reset to null whenever a search fails, so the next call
   * searches again.
   */
  private static String cachedLicensePath = null;

  private CertExtension certExtension = null;
  private CertExtensionList certExtensionList = null;
  private Certificate certificate = null;
  private CertificateList certificateList = null;
  private Firewall firewall = null;
  private PSProperty psProperty = null;
  private PSPropertyMap psPropertyMap = null;
  private SFTPConnection sftpConnection = null;
  private SFTPConnectionMap sftpConnectionMap = null;
  private SFTPFileAttributes sftpFileAttributes = null;
  private SFTPFileAttributesList sftpFileAttributesList = null;
  private SSHChannel sshChannel = null;
  private SSHChannelMap sshChannelMap = null;
  private SSHConnection sshConnection = null;
  private SSHConnectionMap sshConnectionMap = null;
  private SSHPrompt sshPrompt = null;
  private SSHPromptList sshPromptList = null;
  private SSHRTChannel sshRtChannel = null;
  private SSHRTChannelMap sshRtChannelMap = null;

  private DefaultPsclientEventListener psclientEventListener = null;
  private DefaultSftpserverEventListener sftpserverEventListener = null;
  private DefaultSshclientEventListener sshclientEventListener = null;
  private DefaultSshdaemonEventListener sshdaemonEventListener = null;
  private DefaultSshreversetunnelEventListener sshreversetunnelEventListener = null;

  /**
   * Writes 16 bytes into b starting at index 0, so b must hold at least 16 elements. When doSet is
   * nonzero, it then passes b to LicenseBase.transformKey with two fixed byte arguments.
   */
  static void fillKeyNameOne(byte[] b, int doSet)
  {
    int ix = 0;
    // placeholder key bytes
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    if (0 != doSet)
      LicenseBase.transformKey(b, (byte)74, (byte)86);
  }

  static void fillKeyNameOneDefault(byte[] b)
  {
    fillKeyNameOne(b, 1);
  }

  /**
   * Same layout as fillKeyNameOne; its output is the buffer used for verifying and making runtime
   * keys rather than machine keys.
   */
  static void fillKeyNameTwo(byte[] b, int doSet)
  {
    int ix = 0;
    // placeholder key bytes
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    b[ix++] = 0;
    if (0 != doSet)
      LicenseBase.transformKey(b, (byte)74, (byte)86);
  }

  static void fillKeyNameTwoDefault(byte[] b)
  {
    fillKeyNameTwo(b, 1);
  }

  /**
   * The string form is converted to bytes with a NUL terminator appended, so "ABC" becomes four
   * bytes. A null string stays null, which the byte overload turns into status 18 and then a
   * machine-license check.
   */
  public static void checkRuntimeKey(int lic, java.lang.Class cls, String rt)
  {
    checkRuntimeKey(lic, cls, rt != null ? getBytes(rt + "\0") : null);
  }

  public static void checkRuntimeKey(int lic, java.lang.Class cls, byte[] rt)
  {
    int res = validateRuntimeKey(lic, cls, rt);
    // Any nonzero runtime-key status, including a missing key, falls back to the machine license,
    // and the method returns normally only if that license is valid.
    if (0 != res) {
      int[] gen = new int[1];
      try {
        checkMachineKey(lic, cls, gen);
      }
      catch (Exception e) {
        // Only the message is kept, so the thrown exception's type and cause are not passed on to
        // the caller.
        throw new java.lang.RuntimeException(e.getMessage());
      }
    }
    return;
  }

  /**
   * Returns the runtime-key status without throwing for a bad key, though a build-date mismatch
   * still throws; readLicense uses it to accept an RTK entry.
   */
  static int runtimeKeyStatus(int lic, java.lang.Class cls, String rt)
  {
    return validateRuntimeKey(lic, cls, rt != null ? getBytes(rt + "\0") : null);
  }
  
  /**
   * Checks are chained so that each later check runs only when every earlier one returned 0:
   * signature, then version letter, then build date.
   */
  static int validateRuntimeKey(int lic, java.lang.Class cls, byte[] rt)
  {
    if (null == rt)
      return 18;
    byte[] s = new byte[17];
    fillKeyNameTwoDefault(s);
    int res = LIC_VERIFY_RTKEY(rt, s, lic);
    if (0 == res)
      res = LicenseBase.LIC_CHECK_RTKEY_VERSION(rt, PROD_VER_MAJ);
    if (0 == res) {
      res = LicenseBase.LIC_CHECK_RTKEY_BLDDATE(rt, PROD_VER_INT);
      // A build-date failure throws instead of returning, so callers never see that status. The
      // code letter is 'A' plus the status; for example, status 14 shows as 'O'.
      if (0 != res) {
        int bdate = LicenseBase.LIC_DATE_TO_BUILD_NUM(rt);
        char ver = (char)('A' + res);
        String nid = LicenseBase.LIC_GETNODEID();
        String prod = "IP*Works! SSH 2016";
        if (null != cls) {
          prod += " (" + cls.getName() + " bean)";
        }
        throw new RuntimeException(prod +
          ". The specified runtime license is only valid for use with IP*Works! SSH 2016 builds " + bdate + " and earlier. To use the current build (" + PROD_VER_INT + "), please " +
          "generate a new runtime license from a valid license key. For more information, please " +
          "visit www.vendor.example or email support@vendor.example [code: " + ver + " nodeid: " + nid + "].");
      }
    }
    return res;
  }

  /**
   * Last-resort source used when no license file is found on disk: a resource read through the
   * installer class's loader. It returns null when that loader or resource is absent.
   */
  private static Reader openLicenseReader() {
    Class clz = (new TelteTixSSHV16LicenseInstaller()).getClass();
    ClassLoader loader = clz.getClassLoader();
    if (loader == null) {
      return null;
    }
    InputStream is = loader.getResourceAsStream("melbevan.lic");
    if (is == null) {
      return null;
    }

    return new InputStreamReader(is);
  }
  
  /**
   * Example: for a URL file of
   * file:/opt/lib/melbevan.jar!/melbevan/TelteTixSSHV16LicenseInstaller.class, the "file:" prefix
   * is skipped and the jar name is found before the '!'. The slash before the jar name gives
   * /opt/lib, so /opt/lib/melbevan.lic is tried first.
   */
  private static String findLicenseFilePath() {
    // The cached path is reused only while the file still exists, so a deleted license causes a
    // fresh search.
    if (cachedLicensePath != null && (new File(cachedLicensePath).exists())) {
      return cachedLicensePath;
    }

    // Locate the class file of the license installer.
    Class cls = (new TelteTixSSHV16LicenseInstaller()).getClass();
    String classfilepath = "/" + cls.getName().replace('.', '/') + ".class";
    URL url = cls.getResource(classfilepath);
    if (url == null) {
      cachedLicensePath = null;
      return null;
    }
    
    // The .lic file is looked for near the jar or class file the installer was loaded from.
    String filename = url.getFile();
    int startOffset = 0;
    if (filename.startsWith("file:")) {
      startOffset = 5;
    }

    // A jar path is separated from the inner path by '!'; only the part before it is searched for the jar name.
    int endIndex = filename.indexOf("!");
    if (endIndex < 0) {
      // No '!': search the entire filename for the jar.
      endIndex = filename.length();
    }

    int jarStart = filename.lastIndexOf("melbevan.jar", endIndex);
    if (jarStart < 0) {
      // Not found: look for deploy.jar instead.
      jarStart = filename.lastIndexOf("deploy.jar", filename.length());
    }
    if (jarStart < 0) {
      // Not found either: look for the class file path itself.
      jarStart = filename.lastIndexOf(classfilepath, filename.length()); 
    }
    if (jarStart < 0) {
        // Nothing matched: use the end of the path.
        jarStart = filename.length();
    }   
     
    // Find the parent directory of the jar (or deploy.jar or class file)
    int parentDirIndex = filename.lastIndexOf("/", jarStart);
    if (parentDirIndex < 0) { 
      // Cant locate parent directory
      cachedLicensePath = null;
      return null;
    }
    
    // The lic file can reside in the following locations:    
    String packagedir = filename.substring(startOffset, parentDirIndex);
    // 1. in the package directory (with the jar)
    String lic = packagedir + "/melbevan.lic";
    // The path taken from the URL may be percent-encoded, such as %20 for a space, so it is
    // decoded before the file system is checked.
    File f = new File(URLDecoder.decode(lic));
    if (f.exists()) {
      cachedLicensePath = f.getAbsolutePath();
      return cachedLicensePath;
    }
    
    // 2. in home/.nsoftware/melbevan.lic
    String userHomeDir = System.getProperty("user.home");   
    if (userHomeDir != null) {
      
      // Adds a separator only when user.home lacks a trailing one, so the joined path never
      // contains a doubled separator.
      if (!userHomeDir.endsWith(File.separator))
        userHomeDir += File.separator;
      String lic2 = userHomeDir + ".nsoftware" + File.separator + "melbevan.lic";
      f = new File((URLDecoder.decode(lic2)));
      if (f.exists()) {
        cachedLicensePath = f.getAbsolutePath();
        return cachedLicensePath;
      }
    }
    
    // not found
    cachedLicensePath = null;
    return null;
  }

  /**
   * Removes any run of characters found in chars from both ends. Example: "\"abc\"" with chars
   * "\"" gives i=1 and l=4, which returns "abc". The original string is returned when nothing was
   * removed.
   */
  private static String trimChars(String s, String chars)
  {
    char[] c_s = s.toCharArray();

    int l = c_s.length;

    int i = 0;

    while ((i < l) && (chars.indexOf(c_s[i]) > -1))
      i++;

    while ((i < l) && (chars.indexOf(c_s[(l - 1)]) > -1))
      l--;

    return ((i <= 0) && (l >= c_s.length)) ? s : s.substring(i, l);
  }

  /**
   * Results come back through the one-element arrays: km[0] gets the key text, ps[0] gets its
   * unpacked bytes, and ph[0] gets any IHJBV value. The int result is 0 when the license is valid
   * and a nonzero status otherwise, for example 6 when there is no source or no key entry.
   */
  private static int readLicense(String licKey, byte[] buff, int lic, String[] km, byte[][] ps, String[] ph)
    throws IOException
  {
    byte[] nid = new byte[20];
    // 42 is '*', the marker for a license that is not tied to a node; it is replaced below only
    // for classes that need activation.
    nid[0] = 42;
    nid[1] = 0;
    String rtfval = null;
    byte[] b1 = null;

    String licFilename = findLicenseFilePath();
    Reader fr;
    
    if (licFilename == null) {
      fr = openLicenseReader();
    }
    else {
      fr = new FileReader(licFilename);
    }

    if (fr == null) {
      return 6;
    }

    Hashtable h = new Hashtable();

    BufferedReader br = new BufferedReader(fr);
    try
    {
      String dm = "\"";

      String keyStart = "[HKEY_LOCAL_MACHINE\\";

      String L1 = null;
      while ((L1 = br.readLine()) != null)
      {
        if (L1.startsWith(keyStart)) {
          // Only the section whose header exactly matches licKey fills the table, while other
          // sections are still read so that their IHJBV value can be captured.
          boolean main = L1.equals(keyStart + licKey + "]");
          // A section ends at a blank line or end of file; lines without '=' are skipped, and
          // surrounding quotes are trimmed from names and values.
          while (((L1 = br.readLine()) != null) && (L1.length() != 0))
          {
            int p = L1.indexOf("=");
            if (p < 0)
              continue;
            String n = trimChars(L1.substring(0, p), dm);
            String v = trimChars(L1.substring(p + 1), dm);

            if (main) {
              h.put(n, v);
            }

            if (n.equals("IHJBV")) {
              ph[0] = v;
            }
          }
        }
      }
    }
    finally
    {
      br.close();
    }

    if (!h.containsKey("@")) {
      return 6;
    }
    km[0] = ((String)h.get("@"));

    b1 = getBytes(km[0] + "\0");
    ps[0] = b1;
    // The key bytes are unpacked in place, so ps[0] holds the decoded key that callers read at
    // indexes 5 to 7.
    LicenseBase.unpackKey(b1, 0);

    if (b1[0] == 0) {
      return 7;
    }
    if (!LicenseBase.LIC_CLASS_VALID(b1[5]))
      return 10;

    rtfval = null;
    if ((h != null) && (h.containsKey("RTK"))) {
      rtfval = (String)h.get("RTK");
    }

    // A valid RTK entry in the section accepts the license at once, skipping the node, signature
    // and expiration checks below.
    if ((rtfval != null) && (0 == runtimeKeyStatus(lic, null, rtfval)))
    {
      return 0;
    }

    byte[] nidn = nid;
    if (LicenseBase.LIC_CLASS_NOACTIVATION(b1[5])) {
      nidn[0] = 42;
      nidn[1] = 0;
    }
    else {
      nidn = getBytes(LicenseBase.LIC_GETNODEID());
    }

    byte[] certDER = null;
    try {
      // Certificates are stored under the first 8 characters of the node id, or under "*" for a
      // license that is not tied to a node.
      String cn = getString(nidn, 0, 8);
      if (cn.charAt(0) == '*')
        cn = "*";
      String certValue = null;
      if (h != null)
        certValue = (String)h.get(cn);
      if (certValue == null) {
        return 8;
      }
      certDER = getBytes(certValue + "\0");
    }
    catch (Exception e) {
      return 8;
    }

    int rc = 0;
    // The '*' marker means verification runs with no node id.
    if (nidn[0] == 42)
      rc = LicenseBase.LIC_VERSIG(b1, null, certDER, buff);
    else {
      rc = LicenseBase.LIC_VERSIG(b1, nidn, certDER, buff);
    }
    if (rc == 0) {
      rc = LicenseBase.LIC_CHECK_DTKEY_VERSION(b1, PROD_VER_MAJ);
      if (0 != rc)
        return rc;
    }
    if (rc == 0) {
      rc = LicenseBase.LIC_CHECK_DTKEY_BLDDATE(b1, PROD_VER_INT);
      if (0 != rc)
        return rc;
    }
    // Version and build-date failures have already returned their own codes, so any other
    // verification failure is reported as 8.
    if (rc != 0) {
      return 8;
    }
    return LicenseBase.LIC_CHECK_EXPIRATION(b1);
  }

  /**
   * Reads the main section first. For a single-control license whose two-digit number in key bytes
   * 6 and 7 differs from lic, it also reads the sub-section licPrefixKey\lic. Example: bytes
   * '0','7' give 10*0+7=7, which accepts lic 7 without the second read.
   */
  private static int validateLicenseWithSubKey(String licPrefixKey, byte[] buff, int lic, String[] km, byte[][] ps, String[] ph)
    throws IOException
  {
    int rc = readLicense(licPrefixKey, buff, lic, km, ps, ph);

    if (rc != 0) {
      return rc;
    }
    if (ps[0] == null)
    {
      return rc;
    }

    if (!LicenseBase.LIC_CLASS_SINGLECONTROL(ps[0][5]))
    {
      return rc;
    }

    // Bytes 6 and 7 of the key hold the two-digit control number.
    if (lic == 10 * (ps[0][6] - 48) + ps[0][7] - 48)
    {
      return 0;
    }

    // rc is always 0 here, so a status of 5 from the sub-section read falls back to success from
    // the main section.
    int rc1 = rc;

    String ft = licPrefixKey +
      "\\" +
      lic;

    rc = readLicense(ft, buff, lic, km, ps, ph);

    if (rc != 0) {
      if (rc == 5) {
        return rc1;
      }
      return rc;
    }

    // The sub-section key must itself be single-control and carry lic's number, or 10 and 11 are
    // returned.
    if (!LicenseBase.LIC_CLASS_SINGLECONTROL(ps[0][5])) {
      return 10;
    }
    if (lic != 10 * (ps[0][6] - 48) + ps[0][7] - 48) {
      return 11;
    }
    return 0;
  }

  public static String checkMachineKey(int lic, java.lang.Class cls, int[] gen)
    throws Exception
  {
    String[] km = new String[1];
    return checkMachineKey(lic, cls, gen, km, true);
  }

  public static String checkMachineKey(int lic, java.lang.Class cls, int[] gen, String[] km, boolean doCreateRt)
    throws Exception
  {
    String prod = "IP*Works! SSH 2016";
    if (null != cls)
      prod += " (" + cls.getName() + " bean)";
    String baseError = prod +
      ". ";

    // Holds the output of fillKeyNameOne and is passed as buff to each signature check.
    byte[] s = new byte[16];
    fillKeyNameOneDefault(s);
    byte[][] ps = new byte[1][];

    gen[0] = validateLicenseWithSubKey("SOFTWARE\\nsoftware\\RT\\IHJBV", s, lic, km, ps, new String[1]);

    // An expiring-class license that is not activated is accepted when the named URL-fetch class
    // can be loaded.
    if (gen[0] == 8) {
      if (LicenseBase.LIC_CLASS_EXPIRING(ps[0][5]))
      {
        try {
          Class tmpclass = Class.forName("com.google.appengine.api.urlfetch.URLFetchService");
          if (tmpclass != null) {
            gen[0] = 0;
          }
        }
        catch (Exception e) {
        }
      }
    }
    if (gen[0] != 0) {
      String errorMsg;
      if ((gen[0] == 14))
      {
        int bdate = LicenseBase.LIC_DATE_TO_BUILD_NUM(ps[0]);
        errorMsg = baseError + "This system contains a license for IP*Works! SSH 2016 that is only valid for use with builds " + bdate + " and earlier, but the current build is " + PROD_VER_INT + ". Please visit www.vendor.example or email support@vendor.example for more information";
      }
      else if ((gen[0] == 9))
      {
        errorMsg = baseError + "This system contains a trial license for IP*Works! SSH 2016 that has expired.  Please visit www.vendor.example or email support@vendor.example for information on purchasing a license or extending your trial";
      }
      else if ((gen[0] == 8))
      {
        errorMsg = baseError + "This system contains a license for IP*Works! SSH 2016 that has been installed but not activated.  You must run setup in order to activate the license on this system";
      }
      else {
        errorMsg = baseError + "Could not find a valid license for using IP*Works! SSH 2016 on this system.  To obtain a trial license, please visit www.vendor.example or email support@vendor.example";
      }
      // Example: status 8 gives code letter 'I'.
      char ver = (char)('A' + gen[0]);
      String nid = LicenseBase.LIC_GETNODEID();
      throw new RuntimeException(errorMsg + " [code: " + ver + ", nodeid: " + nid + "].");
    }

    // Without runtime-key creation, the caller gets either the trial's remaining days or the
    // license key text.
    if (!doCreateRt) {
      if (LicenseBase.LIC_CLASS_EXPIRING(ps[0][5])) {
        return "EXPIRING TRIAL" + " [" + LicenseBase.LIC_DAYS_TO_EXPIRATION(ps[0]) + " DAYS LEFT]";
      }

      return km[0];
    }

    if (LicenseBase.LIC_CLASS_EXPIRING(ps[0][5])) {
      return null;
    }

    // Only an embeddable, non-expiring license yields a runtime key. It is made from the key text
    // padded with spaces and a NUL, and it is returned as its first 128 characters.
    if (LicenseBase.LIC_CLASS_EMBEDDABLE(ps[0][5]))
    {
      byte[] b = new byte[16];
      fillKeyNameTwoDefault(b);
      byte[] rt = new byte[129];
      LicenseBase.LIC_MAKE_RTKEY(rt, getBytes(km[0] + "                                           \0"), b);

      return getString(rt, 0, 128);
    }

    return null;
  }
}
