/*
 * Validates the library's licensing at run time. A runtime key passed by the caller is checked
 * first. When it is absent or fails, a license file is located, its registry-export style sections
 * are parsed, and the license is checked against the machine's node id, product version, build and
 * expiration. fillPrimaryKey and fillSecondaryKey supply the key bytes, and the LIC_ helpers
 * inherited from LicenseBase do the low-level checks. checkMachineKey turns non-zero result codes
 * into exceptions and, for embeddable licenses, derives a runtime key from the licensee name. The
 * static cachedLicensePath is shared between calls so repeat lookups can skip the jar-location
 * search.
 */
package RalveVex;

import telrifen.ContentType;
import telrifen.ContentTypeList;
import telrifen.DefaultBzip2EventListener;
import telrifen.DefaultGzipEventListener;
import telrifen.DefaultOfficedocEventListener;
import telrifen.DefaultSevenzipEventListener;
import telrifen.DefaultTarEventListener;
import telrifen.DefaultZcompressEventListener;
import telrifen.DefaultZipEventListener;
import telrifen.DefaultZipstreamEventListener;
import telrifen.TelriFenV16LicenseInstaller;
import telrifen.PackageProperty;
import telrifen.PackagePropertyList;
import telrifen.Relationship;
import telrifen.RelationshipList;
import telrifen.SevenZipFile;
import telrifen.SevenZipFileList;
import telrifen.TARFile;
import telrifen.TARFileList;
import telrifen.XMLAttribute;
import telrifen.XMLAttributeList;
import telrifen.XMLElement;
import telrifen.XMLElementList;
import telrifen.XMLNamespace;
import telrifen.XMLNamespaceList;
import telrifen.ZIPFile;
import telrifen.ZIPFileList;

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

public class LicenseChecker extends LicenseBase {

  /**
   * The product version letter that both runtime keys and license keys must match.
   */
  public static final char PROD_VER_MAJ = 'B';
  /**
   * The current build number: keys whose build date allows only earlier builds are rejected, and
   * error messages quote this value.
   */
  public static final int PROD_VER_INT  = 6800;

  /**
   * Absolute path of the last license file found; every failed search resets it to null.
   */
  private static String cachedLicensePath = null;

  private ContentType contentType = null;
  private ContentTypeList contentTypeList = null;
  private PackageProperty packageProperty = null;
  private PackagePropertyList packagePropertyList = null;
  private Relationship relationship = null;
  private RelationshipList relationshipList = null;
  private SevenZipFile sevenZipFile = null;
  private SevenZipFileList sevenZipFileList = null;
  private TARFile tarFile = null;
  private TARFileList tarFileList = null;
  private XMLAttribute xmlAttribute = null;
  private XMLAttributeList xmlAttributeList = null;
  private XMLElement xmlElement = null;
  private XMLElementList xmlElementList = null;
  private XMLNamespace xmlNamespace = null;
  private XMLNamespaceList xmlNamespaceList = null;
  private ZIPFile zipFile = null;
  private ZIPFileList zipFileList = null;
  private DefaultBzip2EventListener bzip2EventListener = null;
  private DefaultGzipEventListener gzipEventListener = null;
  private DefaultOfficedocEventListener officedocEventListener = null;
  private DefaultSevenzipEventListener sevenzipEventListener = null;
  private DefaultTarEventListener tarEventListener = null;
  private DefaultZcompressEventListener zcompressEventListener = null;
  private DefaultZipEventListener zipEventListener = null;
  private DefaultZipstreamEventListener zipstreamEventListener = null;

  // fills the primary key into dest (key bytes are placeholders)
  static void fillPrimaryKey(byte[] dest, int saz) {
    // Writes 16 bytes from index 0, so dest must hold at least 16 bytes; the 17-byte buffer in
    // verifyRuntimeKey leaves its last byte untouched.
    int i = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    // Bytes are run through scrambleKey only when saz is non-zero; the one-argument overload
    // always passes 1, so callers get the scrambled form.
    if (saz != 0) scrambleKey(dest, (byte)74, (byte)86);
  }

  static void fillPrimaryKey(byte[] dest) {
    fillPrimaryKey(dest, 1);
  }

  // fills the secondary key into dest (key bytes are placeholders)
  static void fillSecondaryKey(byte[] dest, int saz) {
    int i = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    dest[i++] = 0;
    if (saz != 0) scrambleKey(dest, (byte)74, (byte)86);
  }

  static void fillSecondaryKey(byte[] dest) {
    fillSecondaryKey(dest, 1);
  }

  // Checks the given runtime key in terms of authenticity and validity
  public static void checkRuntimeKey(int caller, Class c, String rtx) {
    // Appends a NUL terminator before converting, so the byte form ends like a C string; a null
    // key stays null and later yields code 18.
    checkRuntimeKey(caller, c, rtx != null ? getBytes(rtx + "\0") : null);
  }

  // Checks the given runtime key in terms of authenticity and validity
  public static void checkRuntimeKey(int caller, Class c, byte[] rtx) {
    // A failing runtime key falls back to the installed machine license; any exception from that
    // check is rethrown as an unchecked RuntimeException carrying only the message, because this
    // method declares no checked exceptions.
    if (verifyRuntimeKey(caller, c, rtx) != 0) {
      try {
        int[] outlic = new int[1];
        checkMachineKey(caller, c, outlic);
      } catch (Exception e) {
        throw new RuntimeException(e.getMessage());
      }
    }
  }

  // Checks the given runtime key in terms of authenticity and validity
  static int verifyRuntimeKey(int caller, Class c, String rtx) {
    return verifyRuntimeKey(caller, c, rtx != null ? getBytes(rtx + "\0") : null);
  }

  // Checks the given runtime key in terms of authenticity and validity
  static int verifyRuntimeKey(int caller, Class c, byte[] rtx) {
    // Code 18 means no runtime key was supplied at all.
    if (rtx == null) return 18; 

    byte[] secondary_key = new byte[17];
    fillSecondaryKey(secondary_key);
    // Signature, version letter and build date are checked in that order, and each later step runs
    // only if the previous one returned 0.
    int outl = LIC_VERIFY_RTKEY(rtx, secondary_key, caller);
    if (outl == 0)
      outl = LIC_CHECK_RTKEY_VERSION(rtx, PROD_VER_MAJ);
    if (outl == 0) {
      outl = LIC_CHECK_RTKEY_BLDDATE(rtx, PROD_VER_INT);

      // A build-date failure throws instead of returning; the code is shown as a letter offset
      // from 'A', so code 2 appears as 'C'.
      if (outl != 0) {
        int verreq = LIC_DATE_TO_BUILD_NUM(rtx);
        char minor_ver = (char)('A'+outl);

        String calling_class;
        String nid = LIC_GETNODEID();

        calling_class = "IP*Works! ZIP 2016";
        if (c != null) calling_class += " (" + c.getName() + " bean)";
        throw new RuntimeException(calling_class + ". The specified runtime license is only valid for use with IP*Works! ZIP 2016 builds " + verreq + " and earlier. To use the current build (" + PROD_VER_INT + "), please generate a new runtime license from a valid license key. For more information, please visit www.vendor.example or email support@vendor.example [code: " + minor_ver + " nodeid: " + nid + "].");
      } 
    }
    return outl;
  }

  // Opens telrifen.lic from the class path, or returns null
  private static Reader openLicenseReader() {
    // The resource is looked up through the installer class's loader; a null loader or a missing
    // resource both give null.
    ClassLoader cl = new TelriFenV16LicenseInstaller().getClass().getClassLoader();
    if (cl == null) return null;
    InputStream is = cl.getResourceAsStream("telrifen.lic");
    if (is == null) return null;
    return new InputStreamReader(is);
  }
  
  // Looks for telrifen.lic next to the library jar, then in ~/.nsoftware
  private static String findLicenseFile() {
    // The cached path is reused only while the file still exists; otherwise the full search runs
    // again.
    if (cachedLicensePath != null) {
      if (new File(cachedLicensePath).exists()) {
        return cachedLicensePath;
      }
    }
    Class licenseClass = new TelriFenV16LicenseInstaller().getClass();
    String lfname = "telrifen.lic";
    // Example: "file:/opt/lib/telrifen.jar!/x/Y.class" has its "file:" prefix skipped and is cut
    // at the last '/' before the jar name, giving "/opt/lib".
    String className = "/" + licenseClass.getName().replace('.', '/') + ".class";
    URL classUrl = licenseClass.getResource(className);
    if (classUrl == null) {
      cachedLicensePath = null;
      return null;      
    }
    String rawLocation = classUrl.getFile();
    int urlOffset = 0;
    if (rawLocation.startsWith("file:")) urlOffset = 5;
    
    // In a jar URL, '!' separates the jar path from the entry inside it; without one, the whole
    // string is searched.
    int rawEnd = rawLocation.indexOf("!");
    if (rawEnd < 0) rawEnd = rawLocation.length();
    // Fallback chain for the end of the location: the library jar name, then deploy.jar, then the
    // class path itself (class loaded from a directory), then the end of the string.
    int jarEnd = rawLocation.lastIndexOf("telrifen.jar", rawEnd);
    if (jarEnd < 0) jarEnd = rawLocation.lastIndexOf("deploy.jar", rawLocation.length());
    if (jarEnd < 0) jarEnd = rawLocation.lastIndexOf(className, rawLocation.length());
    if (jarEnd < 0) jarEnd = rawLocation.length();
    int dirEnd = rawLocation.lastIndexOf("/", jarEnd);
    if (dirEnd < 0) {
      cachedLicensePath = null;
      return null;
    }
    String dir = rawLocation.substring(urlOffset, dirEnd);
    String lpath = dir + "/" + lfname;
    // URL escapes are decoded so that, for example, "/opt/my%20lib" becomes "/opt/my lib" on disk.
    File lf = new File(URLDecoder.decode(lpath));
    if (lf.exists()) {
      return cachedLicensePath = lf.getAbsolutePath();
    }

    // The second place searched is a dot-directory under the user's home; with no home property,
    // the search ends with null.
    String userHome = System.getProperty("user.home");
    if (userHome == null) {
      cachedLicensePath = null;
      return null;
    }

    if (!userHome.endsWith(File.separator)) userHome = userHome + File.separator;
    lpath = userHome + ".nsoftware" + File.separator + lfname;
    lf = new File(URLDecoder.decode(lpath));
    if (lf.exists()) {
      return cachedLicensePath = lf.getAbsolutePath();
    }
    cachedLicensePath = null;
    return null;
  }
  
  /**
   * Strips any run of characters from the given set at both ends; for example, "\"abc\"" becomes
   * "abc", and "\"\"" becomes "" because both loops meet at the same index.
   */
  private static String trimChars(String s, String chars) {
    char[] c = s.toCharArray();
    int begin = 0;
    int end = c.length;
    for (int i = 0; i < end && chars.indexOf(c[i]) > -1; i++) {
      begin = i+1;
    }
    for (int i = c.length-1; i >= begin && chars.indexOf(c[i]) > -1; i--) {
      end = i;
    }
    if (begin > 0 || end < c.length) s = s.substring(begin, end);
    return s;
  }

  /**
   * Returns 0 on success or an error code (6 for no file or no default value, 7 for an empty
   * decoded license, 10 for a bad class, 8 for missing node data or a bad signature); results come
   * back through the single-element arrays.
   */
  private static int readLicense(String rKey, byte[] primary_key, int caller, String[] name_out,
                                  byte[][] license_out, String[] nid_out) throws IOException {
    int outl = 0;
    byte[] nid = new byte[20];
    // A leading '*' (42) stands for a wildcard node, used when no machine-specific node id
    // applies.
    nid[0] = 42;
    nid[1] = 0;

    byte[] nid_data = null;
    int pos = 0;
    String rbuf = null;
    Reader reg = null;
    String licfile = findLicenseFile();
    if (licfile == null) {
      reg = openLicenseReader();
    } else {
      reg = new FileReader(licfile);
    }
    if (reg == null) return 6;
    Hashtable regtab = new Hashtable();
    BufferedReader readbuf = new BufferedReader(reg);
    try {
      String doublequote = "\"";
      String newkeyname = "[HKEY_LOCAL_MACHINE\\";
      // Every section header is scanned, but only entries of the section named exactly rKey are
      // stored; the IZJBV value is taken from whichever section holds it, with later ones
      // overwriting earlier ones.
      while ((rbuf = readbuf.readLine()) != null) {
        if (rbuf.startsWith(newkeyname)) {
          boolean pushvalues = rbuf.equals(newkeyname + rKey + "]");
          while ((rbuf = readbuf.readLine()) != null) {
            // After an empty line the outer loop resumes looking for the next section header.
            if (rbuf.length() == 0) break; // an empty line ends the section
            pos = rbuf.indexOf("=");
            if (pos < 0) continue;
            String sh = trimChars(rbuf.substring(0, pos), doublequote);
            String sb = trimChars(rbuf.substring(pos+1), doublequote);
            if (pushvalues) regtab.put(sh, sb);
            if (sh.equals("IZJBV")) nid_out[0] = sb;
          }
        }
      }
    } finally {
      readbuf.close();
    }
    // The "@" entry is the section's default value, which holds the encoded license; without it
    // the result is code 6.
    if (!regtab.containsKey("@")) return 6;
    name_out[0] = (String)regtab.get("@");

    license_out[0] = getBytes(name_out[0] + "\0");
    // Decodes the license bytes in place; byte 5 then holds the license class and bytes 6 and 7
    // the caller digits.
    decodeLicense(license_out[0], 0);
    if (license_out[0][0] == 0)
      return 7;
    if (!LIC_CLASS_VALID(license_out[0][5])) {
      return 10;
    }

    // A valid RTK entry in the section returns 0 at once, skipping the node, signature and
    // expiration checks below.
    if (regtab != null && regtab.containsKey("RTK"))
      if (0 == verifyRuntimeKey(caller, null, ((String)regtab.get("RTK")))) return 0;

    // Classes that need no activation use the wildcard node; all other classes look up activation
    // data under this machine's node id.
    if (LIC_CLASS_NOACTIVATION(license_out[0][5])) {
      nid[0] = 42;
      nid[1] = 0;
    } else {
      String node = LIC_GETNODEID();
      nid = getBytes(node);
    }

    try {
      // The first 8 characters of the node id name the entry holding activation data, and a
      // wildcard collapses to "*".
      String nextnid = getString(nid, 0, 8);
      if (nextnid.charAt(0) == '*')
        nextnid = "*";

      String nids = null;
      if (regtab != null)
        nids = (String) regtab.get(nextnid);

      if (nids == null)
        return 8;
      nid_data = getBytes(nids + "\0");
    } catch(Exception e) {
      return 8;
    }

    // For a wildcard, a null node is passed so the signature does not depend on the machine.
    if (nid[0] == 42)
      outl = LIC_VERSIG(license_out[0], null, nid_data, primary_key);
    else
      outl = LIC_VERSIG(license_out[0], nid, nid_data, primary_key);
    if (outl == 0) {
      outl = LIC_CHECK_DTKEY_VERSION(license_out[0], PROD_VER_MAJ);
      if (outl != 0) return outl;
    }
    if (outl == 0) {
      outl = LIC_CHECK_DTKEY_BLDDATE(license_out[0], PROD_VER_INT);
      if (outl != 0) return outl;
    }

    // A signature failure is reported as 8, the same code as missing activation data.
    if (outl != 0)
      return 8;

    // The final result is the expiration check, 0 while the license is still valid.
    outl = LIC_CHECK_EXPIRATION(license_out[0]);

    return outl;
  }
  
  private static int checkLicense(String rKey, byte[] primary_key, int caller, String[] name_out,
                                  byte[][] license_out, String[] nid_out) throws IOException {
    int outl = readLicense(rKey, primary_key, caller, name_out, license_out, nid_out);
    if (outl != 0) return outl;

    // Check to see if from license we have a SINGLECONTROL license
    if (license_out[0] == null) return outl;
    if (!LIC_CLASS_SINGLECONTROL(license_out[0][5])) return outl;

    // Bytes 6 and 7 are two ASCII digits naming the licensed caller; for example, '0' and '7' give
    // 7.
    if (caller == (10*(license_out[0][6]-'0') + (license_out[0][7]-'0'))) return 0; // the license is for this caller

    int control_outl = outl;

    // single-control license for another caller: try the caller-specific key

    outl = readLicense(rKey + "\\" + caller, primary_key, caller, name_out, license_out, nid_out);
    if (outl != 0) {
      // A 5 from the second read falls back to the first read's result.
      if (outl == 5) return control_outl;
      return outl;
    }

    if (!LIC_CLASS_SINGLECONTROL(license_out[0][5])) {
      return 10; // class is no longer single control
    }

    if (caller != (10*(license_out[0][6]-'0') + (license_out[0][7]-'0'))) {
      return 11; // class is single control, but it is the wrong type
    }
	
    // if we made it here, we have a license for this caller and its valid
    return 0;
  }

  public static String checkMachineKey(int caller, Class c, int[] error) throws Exception {
    // Defaults to throwing on failure and returning a runtime key, discarding the licensee name.
    return checkMachineKey(caller, c, error, new String[1], true);
  }
  
  public static String checkMachineKey(int caller, Class c, int[] error, String[] licensedTo, boolean throwException) throws Exception {
    String calling_class = "IP*Works! ZIP 2016";
    if (c != null) calling_class += " (" + c.getName() + " bean)";
    String class_prefix = calling_class + ". "; 

    byte[] primary_key = new byte[16];
    fillPrimaryKey(primary_key);
    byte[][] license = new byte[1][];

    error[0] = checkLicense("SOFTWARE\\nsoftware\\RT\\IZJBV", primary_key, caller, licensedTo, license, new String[1]);
    // Code 8 on an expiring-class license is cleared when the App Engine URL fetch service class
    // can be loaded.
    if (error[0] == 8 && LIC_CLASS_EXPIRING(license[0][5])) {
      try {
        // An expiring license is accepted when running on Google App Engine
        if (Class.forName("com.google.appengine.api.urlfetch.URLFetchService") != null) {
          error[0] = 0;
        }
      } catch(Exception e) { } 
    }
    // Any remaining error throws, whatever throwException says; the letter code is 'A' plus the
    // error number, so 14 shows as 'O'.
    if (error[0] != 0) {
      String errorString = null;
      switch(error[0]) {
        case 8: errorString = class_prefix + "This system contains a license for IP*Works! ZIP 2016 that has been installed but not activated.  You must run setup in order to activate the license on this system"; break;
        case 9: errorString = class_prefix + "This system contains a trial license for IP*Works! ZIP 2016 that has expired.  Please visit www.vendor.example or email support@vendor.example for information on purchasing a license or extending your trial"; break;
        case 14: {
                   int verreq = LIC_DATE_TO_BUILD_NUM(license[0]);
                   errorString = class_prefix + "This system contains a license for IP*Works! ZIP 2016 that is only valid for use with builds " + verreq + " and earlier, but the current build is " + PROD_VER_INT + ". Please visit www.vendor.example or email support@vendor.example for more information";
                   break;
                 }
        default: errorString = class_prefix + "Could not find a valid license for using IP*Works! ZIP 2016 on this system.  To obtain a trial license, please visit www.vendor.example or email support@vendor.example";
                 break;
      }
      char minor_ver = (char)('A'+error[0]);
      String nid = LIC_GETNODEID();
      throw new RuntimeException(errorString + " [code: " + minor_ver + ", nodeid: " + nid + "].");
    }

    // With throwException false, the method reports the license details instead of producing a
    // runtime key.
    if (!throwException) {
      // Only the license details are asked for
      if (LIC_CLASS_EXPIRING(license[0][5])) return "EXPIRING TRIAL [" + LIC_DAYS_TO_EXPIRATION(license[0]) + " DAYS LEFT]";
      else return licensedTo[0];
    }
    
    // Expiring and non-embeddable licenses cannot yield a runtime key, so the caller gets null.
    if (LIC_CLASS_EXPIRING(license[0][5])) return null; // no runtime license
    if (!LIC_CLASS_EMBEDDABLE(license[0][5])) return null; // no runtime license
    byte[] secondary_key = new byte[16];
    fillSecondaryKey(secondary_key);
    byte name_data[] = new byte[129];
    // The licensee name is padded with spaces and NUL-terminated before signing; the result fills
    // up to 128 bytes of a 129-byte buffer.
    LIC_MAKE_RTKEY(name_data, getBytes(licensedTo[0] + "                                           \0"), secondary_key);

    return getString(name_data, 0, 128);
  }
}
