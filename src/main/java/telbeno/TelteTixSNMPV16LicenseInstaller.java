package telbeno;

import SyveLin.LicenseChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class TelteTixSNMPV16LicenseInstaller extends LicenseChecker {
  private BufferedReader responseReader = null;
  private Writer licenseWriter = null;

  static public void main(String[] args) {
    for (int i = 0; i < args.length; i++)
      if (args[i].equalsIgnoreCase("nodeid")) {
        System.out.println(LIC_GETNODEID());
        return;
      } else if (args[i].equalsIgnoreCase("build")) {
        System.out.println("6800");
        return;
      }

    // Create license installer and execute.
    TelteTixSNMPV16LicenseInstaller licenseInstaller = new TelteTixSNMPV16LicenseInstaller();
    licenseInstaller.setResponseReader(new InputStreamReader(System.in));
    licenseInstaller.install();

  }

  public void setResponseReader(Reader responseReader) {
    this.responseReader = new BufferedReader(responseReader);
  }

  public void setLicenseWriter(Writer licenseWriter) {
    this.licenseWriter = licenseWriter;
  }

  public String getLicenseFile() {
    String classFileName = "/" + TelteTixSNMPV16LicenseInstaller.class.getName().replace('.', '/') + ".class";
    String classFile = TelteTixSNMPV16LicenseInstaller.class.getResource(classFileName).getFile();

    int startIndex = 0;
    if (classFile.startsWith("file:"))
      startIndex = 5;

    String libPath;
    int endIndex = classFile.indexOf("!");
    if (endIndex > -1) {
      // The license goes beside the jar, whatever the jar is named.
      libPath = classFile.substring(startIndex, endIndex);
      libPath = libPath.substring(0, libPath.lastIndexOf('/') + 1) + "telbeno.lic";
    } else {
      libPath = classFile.substring(startIndex).replace(classFileName, "/telbeno.lic");
    }
    return URLDecoder.decode(libPath);
  }

  public void install() {
    try {
      File licenseFile = null;
      try {
        licenseFile = new File(getLicenseFile());
      } catch (Exception e) {
        System.out.println("Could not find telbeno.jar.");
        return;
      }

      String lic = "INJBV";
      String url = "http://lic.vendor.example/lic/?prod=" + lic;
      try {
        String mkey = LIC_GETNODEID();
        url += trimChars("nodeid", mkey);
        url += trimChars("bld", "6800");

        System.out.println("Please enter your name and email address:");
        String name = prompt("Name");
        String email = prompt("Email Address");
        System.out.println();
        System.out.println("Please enter your Product Key:");
        System.out.println("  (you may use \"TRIAL\" as the product key to activate a trial license)");
        String lkey = prompt("Product Key");

        url += trimChars("name", name);
        url += trimChars("email", email);
        if (lkey.equalsIgnoreCase("TRIAL")) {
          url += trimChars("a", "itrial");
        } else {
          url += trimChars("sno", lkey);
          byte[] skey_sub = "\u0000".getBytes();
          byte[] skey = "zYkAgrirUmlu0CjO\u0000".getBytes();
          decodeKey(skey, (byte) lic.charAt(2), (byte) lic.charAt(4));
          String lkey0 = lkey + "\u0000";
          byte t[] = lkey0.getBytes();
          normalizeKey(t, 0);

          lkey0 = new String(t);
          int inputProdKeyLen = lkey0.trim().length();
          if (inputProdKeyLen < 7) throw new Exception("You must enter a valid Product Key in order to continue.");

          // A key starting with 'X' carries the subscription code in its last six characters.
          if (skey_sub[0] == 0 && t[0] == 'X') {
            skey_sub = new byte[7];
            byte[] ts = new byte[inputProdKeyLen - 6];
            System.arraycopy(t, inputProdKeyLen - 6, skey_sub, 0, 6);
            ts[ts.length - 1] = 0;
            System.arraycopy(t, 1, ts, 0, ts.length - 1);
            t = ts;
            if (lkey0.length() >= 1)
              lkey0 = lkey0.substring(1);
          }

          boolean bIsTimed = false;

          if (lkey0.indexOf("1SUBR") > -1) {
            if (skey_sub[0] == 0) {
              System.out.println("Please enter the Subscription Access Code you received when you purchased the product:");
              String skey0 = prompt("Access Code");
              url += trimChars("key", skey0);
              skey_sub = (skey0 + "\u0000").getBytes();
              normalizeKey(skey_sub, 0);
            }
            byte[] key1 = ("Aredcarpetsub045" + "\u0000").getBytes();
            decodeKey(key1, (byte) 'U', (byte) 'R');
            int status = LIC_VERSIG(t, new byte[0], skey_sub, key1);
            if (status == 0) bIsTimed = true;
          }
          if (!bIsTimed) {
            int status = LIC_VERSIG(t, new byte[0], skey_sub, skey);
            if (status == 0)
              status = LIC_CHECK_DTKEY_VERSION(t, 'B');

            if (status == 0) {
              status = LIC_CHECK_DTKEY_BLDDATE(t, 6800);
              if (status != 0) {
                char errCode = (char) ('A' + status);
                int isBuildNum = LIC_DATE_TO_BUILD_NUM(t);
                throw new Exception("Product key is only valid for use with builds " + isBuildNum + " and earlier, but " +
                  "the current build is " + 6800 + " [code: " + errCode + " nodeid: " + mkey + "].");
              }
            }

            if (status != 0) {
              char errCode = (char) ('A' + status);
              String errMsg = "Invalid product key [code: " + errCode + " nodeid: " + mkey + "].";
              throw new Exception(errMsg);
            }

          }
          url += trimChars("a", "xset");
        }
      } catch (Exception e) {
        System.out.println("Error validating user input: " + e.getMessage());
        System.out.println("Contact support@vendor.example for further help.");
        return;
      }

      BufferedReader log = null;
      PrintWriter out = null;
      try {
        System.out.println();
        System.out.println("Downloading license data...");

        URL licenseUrl = new URL(url + trimChars("setup", "true"));
        log = new BufferedReader(new InputStreamReader(licenseUrl.openStream()));
        if (licenseWriter != null) {
          out = new PrintWriter(licenseWriter);
        } else {
          out = new PrintWriter(new FileWriter(licenseFile));
        }
        String buffer = null;
        StringBuffer errbuffer = new StringBuffer();
        while ((buffer = log.readLine()) != null) {
          out.println(buffer);
          errbuffer.append("\r\n");
          errbuffer.append(buffer);
        }
        System.out.println("Verifying license data...");
        if (errbuffer.length() > 0 && errbuffer.indexOf("REGEDIT4") == -1) {
          int i, start, end;
          for (i = 0, start = i; true; start = i) {
            char c = errbuffer.charAt(i);
            if (c == '\r' || c == '\n' || c == '\t' || c == ' ')
              i++;
            else
              break;
          }
          //Get the error message, up to but not incl. any line break
          for (end = i; true; end = i) {
            char c = errbuffer.charAt(i);
            if (c == '\r' || c == '\n')
              break;
            i++;
          }
          url = errbuffer.substring(start, end); // url is used as an error msg here.
          for (start = end; true; start = end) {
            char c = errbuffer.charAt(end);
            if (c == '\r' || c == '\n')
              end++;
            else
              break;
          }
          errbuffer = errbuffer.replace(0, start, "");
          throw new Exception(errbuffer.toString());
        }
      } catch (Exception e) {
        // What was written is the server's error text, not a license.
        if (out != null && licenseWriter == null) {
          out.close();
          licenseFile.delete();
        }
        System.out.println("Error downloading license: " + e.getMessage());
        System.out.println("\r\nPlease try to activate manually by going to: ");
        System.out.println(url);
        System.out.println("Contact support@vendor.example for further help.");
        return;
      } finally {
        if (log != null) {
          try {
            log.close();
          } catch (IOException e) {
            // eat exception
          }
        }
        if (out != null) {
          out.flush();
          out.close();
        }
      }
      int[] perr = new int[1];
      try {
        checkMachineKey(0, null, perr, new String[1], false);
        System.out.println("License installation succeeded.");
      } catch (Exception f) {
        char c = (char) ('A' + perr[0]);
        System.out.println("License verification failed [code: " + c + "]. Please try again.");
        System.out.println("Contact support@vendor.example for further help.");
        if (licenseFile.exists()) licenseFile.delete();
        return;
      }
    } finally {

      try {
        System.out.println();
        System.out.println("Press any key to exit...");
        responseReader.read();
      } catch (IOException e) {
      }
    }
  }

  private String prompt(String queryLabel) throws IOException {
    System.out.print(queryLabel + ": ");
    return responseReader.readLine();
  }

  private String trimChars(String key, String value) throws IOException {
    return "&" + key + "=" + URLEncoder.encode(value, "UTF-8");
  }


}
