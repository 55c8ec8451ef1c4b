/*
 * Decides whether the library may run, from a runtime key string or from an installed license
 * file. checkRuntimeKey first verifies a runtime key against a built-in key, the product version
 * and the build number; when that fails it falls back to checkMachineKey, which locates a license
 * file beside the jar, in the user's home or on the class path. The file's registry-style sections
 * are then parsed, and signature, node activation, version, build date and expiry are checked
 * through the LIC_* helpers inherited from LicenseBase. Failures surface as RuntimeExceptions
 * carrying a letter code and the node id. checkMachineKey can also derive a runtime key from an
 * embeddable license, and licensePath caches the located file between calls.
 */
package SyveLin;

import telbeno.CertExtension;
import telbeno.CertExtensionList;
import telbeno.Certificate;
import telbeno.CertificateList;
import telbeno.DefaultCertmgrEventListener;
import telbeno.DefaultMibbrowserEventListener;
import telbeno.DefaultSnmpagentEventListener;
import telbeno.DefaultSnmpmgrEventListener;
import telbeno.DefaultSnmptcpagentEventListener;
import telbeno.DefaultSnmptcpmgrEventListener;
import telbeno.DefaultSnmptcptrapmgrEventListener;
import telbeno.DefaultSnmptrapmgrEventListener;
import telbeno.TelteTixSNMPV16LicenseInstaller;
import telbeno.SNMPObject;
import telbeno.SNMPObjectList;

public class LicenseChecker
    extends LicenseBase
{
    /**
     * Compared with the version field of runtime and license keys; a mismatch yields a non-zero
     * code.
     */
    public final static char PROD_VER_MAJ = 'B';
    /**
     * Compared with the build date in keys and quoted in error messages as the current build.
     */
    public final static int PROD_VER_INT = 6800;
    private final static String PRODUCTNAME = "IP*Works! SNMP 2016";

    // Recent path where the license file has been found.
    private static String licensePath = null;

    private CertExtension certExtension = null;
    private CertExtensionList certExtensionList = null;
    private Certificate certificate = null;
    private CertificateList certificateList = null;
    private SNMPObject snmpObject = null;
    private SNMPObjectList snmpObjectList = null;
    private DefaultCertmgrEventListener certmgrEventListener = null;
    private DefaultMibbrowserEventListener mibbrowserEventListener = null;
    private DefaultSnmpagentEventListener snmpagentEventListener = null;
    private DefaultSnmpmgrEventListener snmpmgrEventListener = null;
    private DefaultSnmptcpagentEventListener snmptcpagentEventListener = null;
    private DefaultSnmptcpmgrEventListener snmptcpmgrEventListener = null;
    private DefaultSnmptcptrapmgrEventListener snmptcptrapmgrEventListener = null;
    private DefaultSnmptrapmgrEventListener snmptrapmgrEventListener = null;

    /**
     * Writes 16 fixed bytes into key from index 0, so the array needs at least 16 elements, then
     * when tryUnhide is non-zero passes it to decodeKey with 'J' and 'V'.
     */
    static void fillKeyA(byte []key, int tryUnhide)
    {
        int a = 0;
        byte b;
        ///used by unmask key

        b = 80;
       key[a++] = b; b = 76;
       key[a++] = b; b = 65;
       key[a++] = b; b = 67;
       key[a++] = b; b = 69;
       key[a++] = b; b = 72;
       key[a++] = b; b = 79;
       key[a++] = b; b = 76;
       key[a++] = b; b = 68;
       key[a++] = b; b = 69;
       key[a++] = b; b = 82;
       key[a++] = b; b = 95;
       key[a++] = b; b = 75;
       key[a++] = b; b = 69;
       key[a++] = b; b = 89;
       key[a++] = b; b = 65;
       key[a++] = b;
      if (tryUnhide != 0)
           decodeKey(key, (byte) 'J', (byte) 'V');
       return;
    }

    /**
     * The one-argument form always decodes the key.
     */
    static void fillKeyA(byte []key)
    {
        fillKeyA(key, 1);
    }


    /**
     * Same layout as fillKeyA except for the final byte written; this key checks and creates
     * runtime keys, while fillKeyA's verifies license signatures.
     */
    static void fillKeyB(byte [] key, int tryUnhide)
    {
        int a = 0;
        byte b;
      ///used by unmask key

        b = 80;
   key[a++] = b; b = 76;
   key[a++] = b; b = 65;
   key[a++] = b; b = 67;
   key[a++] = b; b = 69;
   key[a++] = b; b = 72;
   key[a++] = b; b = 79;
   key[a++] = b; b = 76;
   key[a++] = b; b = 68;
   key[a++] = b; b = 69;
   key[a++] = b; b = 82;
   key[a++] = b; b = 95;
   key[a++] = b; b = 75;
   key[a++] = b; b = 69;
   key[a++] = b; b = 89;
   key[a++] = b; b = 66;
   key[a++] = b;
   if (tryUnhide != 0)
       decodeKey(key, (byte) 'J', (byte) 'V');
   return;
    }

    static void fillKeyB(byte [] key)
    {
        fillKeyB(key, 1);
    }

    /**
     * Appends a NUL terminator before converting to bytes, as the byte-array overloads expect; a
     * null key stays null.
     */
    public static void checkRuntimeKey(int injbv, Class beanClass, String rtkey) 
    {
        byte []asciiKey = null;
        if (rtkey!= null)
            asciiKey = getBytes(rtkey + "\0");
        checkRuntimeKey(injbv, beanClass, asciiKey);            
    }

    /**
     * Any non-zero verification result falls back to the installed license; the detailed
     * RuntimeException from checkMachineKey is rethrown as a new one keeping only its message.
     */
    public static void checkRuntimeKey(int injbv, Class beanClass, byte []rtkey) 
    {
        if (0 != verifyRuntimeKey(injbv, beanClass, rtkey)) {
            try {
                checkMachineKey(injbv, beanClass, new int[1]);
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    static int verifyRuntimeKey(int injbv, Class beanClass, String rtkey) 
    {
        byte []asciiKey = null;
        if (rtkey!= null)
            asciiKey = getBytes(rtkey + "\0");
        return verifyRuntimeKey(injbv, beanClass, asciiKey);            
    }

    
    /**
     * Checks signature, then version, then build date, returning the first non-zero code and 18
     * for a missing key; a build-date failure throws instead, with the letter 'A' plus the code,
     * so code 14 shows as 'O'.
     */
    static int verifyRuntimeKey(int injbv, Class beanClass, byte []rtkey) 
    {
        if (rtkey == null)
            return 18;
        int licenseCode;    
        byte []key = new byte[17];
        fillKeyB(key);
        licenseCode = LIC_VERIFY_RTKEY(rtkey, key, injbv);
        if (licenseCode != 0)
            return licenseCode;
        
        // verify version
        licenseCode = LIC_CHECK_RTKEY_VERSION(rtkey, PROD_VER_MAJ);
        if (licenseCode != 0)
            return licenseCode;

        // verify build number
        licenseCode = LIC_CHECK_RTKEY_BLDDATE(rtkey, PROD_VER_INT);
        if (licenseCode != 0)
        {
            int buildnum = LIC_DATE_TO_BUILD_NUM(rtkey);
            char errCode = (char)('A' + licenseCode);
            String nodeid = LIC_GETNODEID();
            String jtext = PRODUCTNAME;
            if (beanClass!= null)
               jtext += " (" + beanClass.getName() + " bean)";
            throw new RuntimeException(jtext
                + ". The specified runtime license is only valid for use with "
                + PRODUCTNAME + " builds " + buildnum + " and earlier. To use the current build ("
                + PROD_VER_INT + "), please generate a new runtime license from a valid license key. For more information, please visit www.vendor.example or email support@vendor.example [code: "
                + errCode + " nodeid: " + nodeid + "].");
        }

        return licenseCode;
    }

    /**
     * If a license resource is found on the class path,
     * returns it as a Reader.
     * If no license is found, returns null
     */
    private static java.io.Reader openLicenseStream() 
    {
        // Resolves the resource through the installer class's loader, and a null loader ends the
        // search with null.
        ClassLoader l;
        l = new TelteTixSNMPV16LicenseInstaller().getClass().getClassLoader();
        if (l == null)
            return null;

        // The resource is read with the platform default charset.
        java.io.InputStream in = l.getResourceAsStream("telbeno.lic");
        if (in == null)
            return null;            

        return new java.io.InputStreamReader(in);
    }



    /**
     * Finds the license file, first in the directory holding the jar or the class file, then in a
     * hidden subdirectory of user.home; the result, or null when neither exists, is kept in
     * licensePath for the next call.
     */
    private static String findLicenseFile() 
    {
        //If we found the license file before, return quickly
        if (licensePath != null && (new java.io.File(licensePath)).exists())
            return licensePath;

        // Discover where the jar file was extracted: use Installer class

        Class looktfor = new TelteTixSNMPV16LicenseInstaller().getClass();

        // Turns the installer class name into its resource path, e.g. "telbeno.X" becomes
        // "/telbeno/X.class".
        String cfn = "/" + looktfor.getName().replace('.','/') + ".class";

        java.net.URL url = looktfor.getResource(cfn);
        if (url == null) 
        {
            licensePath = null;
            return null;
        }

        // Example: "file:/opt/lib/telbeno.jar!/..." gives i = 5 and e at the jar name, then at
        // the "/" before it. That yields basename "/opt/lib" and the file
        // "/opt/lib/telbeno.lic".
        String path = url.getFile();

        // Find the directory of telbeno.jar, deploy.jar or the extracted class file,
        // and look for the license file there.
        int i = 0;
        int e;
        String ext = "file:";

        if (path.startsWith(ext))
            i = ext.length();        

        // In a jar URL the part after '!' is the entry inside the jar, so the jar name is searched
        // only before it.
        e = path.indexOf("!");
        if (e < 0)
            e = path.length();

        // Tries the jar names and then the class-file path in turn, and finally falls back to the
        // whole path.
        e = path.lastIndexOf("telbeno.jar", e);
        if (e < 0)
            e = path.lastIndexOf("deploy.jar", path.length());
        if (e < 0)
            e = path.lastIndexOf(cfn, path.length());
        if (e < 0)
            e = path.length();

        // Cutting at the last '/' before the match leaves only the directory part.
        e = path.lastIndexOf("/", e);
        if (e < 0)
        {
            licensePath = null;
            return null;
        }

        String basename = path.substring(i,e);
        String fname = basename + "/" + "telbeno.lic";
        // URLDecoder turns escapes such as "%20" in the URL path back into characters before the
        // file is checked.
        java.io.File f = new java.io.File(java.net.URLDecoder.decode(fname));
        if (f.exists())
        {
            licensePath = f.getAbsolutePath();
            return licensePath;
        }

        
        // If we get here, then we 'found' a jar path, but didn't find a license file.
        // Next check the home directory.
        String jhome = System.getProperty("user.home");
        if (jhome != null) 
        {   
            if (!jhome.endsWith(java.io.File.separator))
               jhome = jhome + java.io.File.separator;
            jhome = jhome + ".nsoftware" + java.io.File.separator;
            fname = jhome + "telbeno.lic";
            f = new java.io.File(java.net.URLDecoder.decode(fname));
            if (f.exists())
            {
                licensePath = f.getAbsolutePath();
                return licensePath;
            }
        }
            
        // No suitable paths found.
        licensePath = null;
        return null;
    }

    /**
     * Strips from both ends every character found in strip, e.g. "\"RTK\"" with "\"" gives "RTK";
     * input made only of those characters gives "", and the same instance is returned when nothing
     * is stripped.
     */
    private static String trimChars(String in, String strip) 
    {
        char[] a = in.toCharArray();
        int b =a.length;
        int i, e;
        i = 0;  e = b;
        while (i < e && strip.indexOf(a[i]) > -1) ++i;
        while (i < e && strip.indexOf(a[e-1]) > -1) --e;
        if (i > 0 || e < a.length)
            return in.substring(i,e);
        else
            return in;
    }

    /**
     * Reads the license file section named by regkey, putting the license key into regvals[0] and
     * its normalized bytes into licenseKey[0]. It returns 0 on success or the first failing
     * check's code: 6 with no source or no "@" entry, 7 for an empty key, 10 for an invalid class,
     * 8 for a missing activation entry or bad signature.
     */
    private static int readLicenseEntry(String regkey, byte []vkey, int injbv, String regvals[], byte [][]licenseKey, String injbvNext[]) throws java.io.IOException
    {
        // node id, '*' when no activation is needed
        byte []nodeid = new byte[20];
        nodeid[0] = '*';
        nodeid[1] = '\0';
        byte []runtimekey;
        int licenseCode = 0;
        java.util.Hashtable regtab;
        java.io.BufferedReader lfreader = null;
        // This local shadows the static cache field; the cache is updated inside findLicenseFile.
        String licensePath = findLicenseFile();
        regtab = null;
        java.io.Reader lfil;
        // A file on disk takes precedence; the class-path resource is used only when none was
        // found.
        if (null == licensePath)
            lfil = openLicenseStream();
        else    
            lfil = new java.io.FileReader(licensePath);
                
        if (null == lfil)
            return 6;
        regtab = new java.util.Hashtable();
        lfreader = new java.io.BufferedReader(lfil);
        try
        {
            String ln;
            String fq = "\"";
            String hklmpath = "[HKEY_LOCAL_MACHINE\\";

            // A header "[HKEY_LOCAL_MACHINE\path]" starts a section of key=value lines ending at a
            // blank line; only the section whose path equals regkey is stored, but an INJBV key
            // from any section is copied to injbvNext, the last one read winning.
            while ((ln = lfreader.readLine()) != null) 
            {
                if (ln.startsWith(hklmpath)) 
                {
                    // save following lines in a hashtable
                    boolean filliflag = false;
                    if (ln.equals(hklmpath + regkey + "]"))
                        filliflag = true;

                    while ((ln = lfreader.readLine()) != null && ln.length() != 0) 
                    {
                        int equalpos;
                        equalpos = ln.indexOf("=");
                        // Lines without '=' are skipped, and a repeated key in the matching
                        // section keeps its last value.
                        if (equalpos < 0) continue;    // Invalid line                        
                        String key = trimChars(ln.substring(0,equalpos),fq);
                        String value = trimChars(ln.substring(equalpos + 1),fq);
                        if (filliflag)
                            regtab.put(key, value);
                        if (key.equals("INJBV"))
                            injbvNext[0] = value;
                    }
                }
            }
        }
        finally 
        {
            lfreader.close();
        }

        licenseCode = 0;
        if (!regtab.containsKey("@")) return 6;
        regvals[0] = (String)regtab.get("@");
        // The key is NUL-terminated and normalized in place; byte 5 then holds the license class
        // and bytes 6 and 7 a two-digit location.
        licenseKey[0] = getBytes(regvals[0] + "\0");
        normalizeKey(licenseKey[0], 0);

        if (licenseKey[0][0] == '\0') return 7;

        if (!LIC_CLASS_VALID(licenseKey[0][5])) return 10;

        if (regtab != null && regtab.containsKey("RTK")) 
        {
            // A valid RTK entry in the section settles the check without node activation or expiry
            // checks.
            if (0 == (verifyRuntimeKey(injbv, null, (String)regtab.get("RTK"))))
                return 0; //runtime key matches request, don't check machine info
        }

            // Determine node ID
        if (LIC_CLASS_NOACTIVATION(licenseKey[0][5])) 
        {
            nodeid[0] = '*';
            nodeid[1] = '\0';
        }
        else 
        {
            nodeid = getBytes(LIC_GETNODEID());
        } 

        runtimekey = null;
        try 
        {
            // The first 8 bytes of the node id name the section entry holding the activation
            // value; any failure reading it returns 8.
            String sssid = getString(nodeid,0,8);
            if (sssid.charAt(0) == '*')
                sssid = "*";
            String rtvalstr = null;
            if (regtab != null)
                rtvalstr = (String)regtab.get(sssid);
            if (rtvalstr == null)
                return 8;

            runtimekey = getBytes(rtvalstr+'\0');
        }
        catch (Exception ex) { return 8; }

        // A wildcard node id is passed as null so the signature is checked without machine data.
        if (nodeid[0] == '*')
            licenseCode = LIC_VERSIG(licenseKey[0],null,runtimekey,vkey);
        else
            licenseCode = LIC_VERSIG(licenseKey[0],nodeid,runtimekey,vkey);

        // Version and build checks run only after a good signature; a signature failure skips them
        // and is reported as 8.
        if (licenseCode == 0) 
        {
            licenseCode = LIC_CHECK_DTKEY_VERSION(licenseKey[0], PROD_VER_MAJ);
            if (licenseCode != 0)
                return licenseCode;
        }

        // verify build number in date portion of key
        if (licenseCode == 0) 
        {
            licenseCode = LIC_CHECK_DTKEY_BLDDATE(licenseKey[0], PROD_VER_INT);
            if (licenseCode != 0) 
            {
                return licenseCode;
            }
        }

        if (licenseCode != 0) 
        {
            return 8;
        }

        // verify expiration date
        licenseCode = LIC_CHECK_EXPIRATION(licenseKey[0]);
        if (licenseCode != 0)
            return licenseCode;

        return licenseCode;
    }

    /**
     * Adds a location check for single-control licenses, whose bytes 6 and 7 hold a location, e.g.
     * '0' and '7' give 7. When that differs from injbv, the subsection regkey\injbv is read
     * instead; a result of 5 there is accepted as 0, and the license found must again be
     * single-control (else 10) and match injbv (else 11).
     */
    private static int readLicenseWithFallback(String regkey, byte []vkey, int injbv, String []regvals, byte [][]licenseKey, String []injbvNext) throws java.io.IOException
    {
        int ret = readLicenseEntry(regkey,vkey,injbv,regvals,licenseKey,injbvNext);
        if (ret != 0)
            return ret;
        if (null == licenseKey[0])
            return ret;

        if (!LIC_CLASS_SINGLECONTROL(licenseKey[0][5]))
            return ret; // not a single-control license, no location check

        if (injbv == 10 * (licenseKey[0][6]-'0') + licenseKey[0][7] - '0')
            return 0; //loaded license is for this location, use it.

        // try again to see if there is a more specific license pointed to for this location.
        ret = readLicenseEntry(regkey + "\\" + injbv, vkey, injbv, regvals, licenseKey, injbvNext);            
        if (ret != 0) 
        {
            if (ret == 5)
                return 0;
            else
                return ret;
        }

        if (!LIC_CLASS_SINGLECONTROL(licenseKey[0][5]))
            return 10;
        
        if (injbv != 10 * (licenseKey[0][6]-'0') + licenseKey[0][7] - '0')
            return 11;

        return 0;
    }
    
    public static String checkMachineKey(int injbv, Class beanClass, int []errcode) throws Exception 

    {
        // Asks for a runtime key with a fresh regvals buffer.
        return checkMachineKey(injbv, beanClass, errcode, new String[1], true);
    }

    /**
     * Throws a RuntimeException when no usable license is found. Otherwise, with wantruntime
     * false, it returns a days-left text for an expiring trial or the raw license key; with
     * wantruntime true, it returns a runtime key only for an embeddable, non-expiring license and
     * null otherwise.
     */
    public static String checkMachineKey(int injbv, Class beanClass, int []errcode, String []regvals, boolean wantruntime) throws Exception 
    {
        String jtext;
        jtext = PRODUCTNAME;
        if (beanClass!= null)
            jtext += " (" + beanClass.getName() + " bean)";
        jtext += ". ";
        // verification key
        byte []vkey = new byte[16];
        fillKeyA(vkey);
        byte []licenseKey[];
        licenseKey = new byte[1][];  //Hold a reference to a byte[]
        errcode[0] = readLicenseWithFallback("SOFTWARE\\nsoftware\\RT\\INJBV",vkey,injbv,regvals,licenseKey,new String[1]);
        // For an expiring license reported as 8, the result is cleared to 0 when a particular
        // platform class loads; Class.forName throws rather than returning null, and that
        // exception is swallowed.
        if (errcode[0] == 8 && LIC_CLASS_EXPIRING(licenseKey[0][5]))
        {
            try 
            {
                // On Google App Engine, an expiring trial is accepted even though its activation can't be found.
                if (Class.forName("com.google.appengine.api.urlfetch.URLFetchService") != null)
                    errcode[0] = 0;
            } catch (Exception e) {  }
        }
        
        if (errcode[0] != 0)
        {
            String ret;
            switch (errcode[0]) 
            {
                case 9:
                ret = jtext + "This system contains a trial license for " + PRODUCTNAME
                    + " that has expired.  Please visit www.vendor.example or email support@vendor.example for information on purchasing a license or extending your trial";
                break;
                case 14:
                    {
                        int buildnum = LIC_DATE_TO_BUILD_NUM(licenseKey[0]);
                        ret = jtext + "This system contains a license for " + PRODUCTNAME
                            + " that is only valid for use with builds "
                            + buildnum + " and earlier, but the current build is "
                            + PROD_VER_INT + ". Please visit www.vendor.example or email support@vendor.example for more information";
                        break;
                    }
                case 8:
                    ret = jtext + "This system contains a license for " + PRODUCTNAME
                        + " that has been installed but not activated.  You must run setup in order to activate the license on this system";
                    break;
                default:
                  ret = jtext + "Could not find a valid license for using " + PRODUCTNAME
                        + " on this system.  To obtain a trial license, please visit www.vendor.example or email support@vendor.example";
            }

            // The letter is 'A' plus the code, e.g. 8 gives 'I', 9 gives 'J' and 14 gives 'O'.
            char errcode1 = (char)('A' + errcode[0]);
            String nodeid = LIC_GETNODEID();
            throw new RuntimeException(ret + " [code: " + errcode1 + ", nodeid: " + nodeid + "].");
        }

        if (!wantruntime)
        {
            if (LIC_CLASS_EXPIRING(licenseKey[0][5]))
                return "EXPIRING TRIAL [" + LIC_DAYS_TO_EXPIRATION(licenseKey[0]) + " DAYS LEFT]";
            else
                return regvals[0];
        }

        if (LIC_CLASS_EXPIRING(licenseKey[0][5]))
            return null;

        if (!LIC_CLASS_EMBEDDABLE(licenseKey[0][5])) 
            return null; // silent

        // key for making the runtime key
        byte []masterkey = new byte[16];
        fillKeyB(masterkey);
        // One byte larger than the 128 returned, and the license key is padded with spaces and
        // NUL-terminated before LIC_MAKE_RTKEY derives the runtime key from it.
        byte [] runtimekey = new byte[1+128];
        LIC_MAKE_RTKEY(runtimekey,getBytes(regvals[0] + "                                           \0"), masterkey);

        return getString(runtimekey,0,128);    
    }

}
