package telbeno;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import SyveLin.LicenseChecker;
import licenseserver.LicenseServerStandIn;

/**
 * The installer program: nodeid and build, and the interactive install against the license
 * server's stand-in, reached as the JVM's HTTP proxy.
 */
class TelteTixSNMPV16LicenseInstallerTest {

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private PrintStream stdout;
  private LicenseServerStandIn server;

  @BeforeEach
  void setUp() throws Exception {
    stdout = System.out;
    // Autoflush makes all printed text reach the buffer before output() reads it.
    System.setOut(new PrintStream(out, true, "UTF-8"));
    server = new LicenseServerStandIn(0);
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
  }

  @AfterEach
  void tearDown() {
    System.setOut(stdout);
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
    server.stop();
  }

  private String output() {
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  private TelteTixSNMPV16LicenseInstaller install(String answers) {
    TelteTixSNMPV16LicenseInstaller installer = new TelteTixSNMPV16LicenseInstaller();
    // Answers are read one line each: name, email, then a product key or TRIAL.
    installer.setResponseReader(new StringReader(answers));
    installer.install();
    return installer;
  }

  @Test
  void printsNodeIdAndBuild() {
    TelteTixSNMPV16LicenseInstaller.main(new String[] { "nodeid" });
    TelteTixSNMPV16LicenseInstaller.main(new String[] { "BUILD" });
    // Both outputs in call order, each ending with the platform line separator.
    assertEquals(LicenseChecker.LIC_GETNODEID() + System.lineSeparator() + "6800" + System.lineSeparator(), output());
  }

  @Test
  void trialInstallIsRefusedByTheServer() {
    TelteTixSNMPV16LicenseInstaller installer = install("Test User\ntester@example.org\nTRIAL\n");
    File lic = new File(installer.getLicenseFile());
    assertEquals("telbeno.lic", lic.getName());
    // The server refuses the trial, so no license file is written.
    assertFalse(lic.exists());
    assertEquals(1, server.getRequests().size());
    String request = server.getRequests().get(0);
    // The request is form-encoded, so the "@" in the email appears as %40.
    assertTrue(request.contains("prod=INJBV") && request.contains("a=itrial") && request.contains("email=tester%40example.org")
        && request.contains("nodeid=" + LicenseChecker.LIC_GETNODEID()), request);
    assertTrue(output().contains("Error downloading license: License request refused"), output());
  }

  @Test
  void productKeyIsRefusedBeforeSending() {
    // A 16-character key fails validation and a 3-character one gets the prompt again; neither
    // sends a request to the server.
    install("Test User\ntester@example.org\nABCDEFGHIJKLMNOP\n");
    assertTrue(output().contains("Error validating user input: Invalid product key"), output());
    install("Test User\ntester@example.org\nABC\n");
    assertTrue(output().contains("You must enter a valid Product Key"), output());
    assertTrue(server.getRequests().isEmpty());
  }
}
