/*
 * Starts an Apache FtpServer for tests and exposes its bound port; close stops it. With tls set,
 * the constructor writes a PKCS12 store made by keyStore to a file beside the home folder. It then
 * points the listener's SSL configuration at that file, implicit or explicit as asked. keyStore is
 * also called directly by IpdaemonTest.
 */
package teltetix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * An FTP server in the test JVM on 127.0.0.1 and a port the system picks, with one user
 * (hitrack/secret) whose home is the given folder; with tls, it offers explicit or implicit TLS
 * under a self-signed certificate.
 */
public final class FtpTestServer implements AutoCloseable {
  /**
   * The actual port, known only once the server has started, because the listener asks for port 0.
   */
  public final int port;
  private final FtpServer server;

  public FtpTestServer(Path home, boolean tls, boolean implicit) throws Exception {
    FtpServerFactory sf = new FtpServerFactory();
    ListenerFactory lf = new ListenerFactory();
    lf.setServerAddress("127.0.0.1");
    lf.setPort(0);
    if (tls) {
      // The store lies beside home, not inside it, so it does not appear among the user's files;
      // its name follows the home folder's name.
      File store = home.resolveSibling(home.getFileName() + ".p12").toFile();
      try (OutputStream out = new FileOutputStream(store)) {
        keyStore().store(out, "secret".toCharArray());
      }
      SslConfigurationFactory ssl = new SslConfigurationFactory();
      ssl.setKeystoreFile(store);
      ssl.setKeystoreType("PKCS12");
      ssl.setKeystorePassword("secret");
      // The store and the key inside it share the password used when keyStore's result is stored.
      ssl.setKeyPassword("secret");
      lf.setSslConfiguration(ssl.createSslConfiguration());
      lf.setImplicitSsl(implicit);
    }
    Listener listener = lf.createListener();
    sf.addListener("default", listener);
    UserManager users = new PropertiesUserManagerFactory().createUserManager();
    BaseUser user = new BaseUser();
    user.setName("hitrack");
    user.setPassword("secret");
    user.setHomeDirectory(home.toString());
    // WritePermission lets the user upload and append; without it, the server refuses write
    // commands.
    user.setAuthorities(List.of(new WritePermission()));
    users.save(user);
    sf.setUserManager(users);
    server = sf.createServer();
    server.start();
    // Read after start, once the listener has bound its port.
    port = listener.getPort();
  }

  /**
   * A key store (password "secret") with a new key and its self-signed certificate for CN=localhost.
   */
  public static KeyStore keyStore() throws Exception {
    KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
    g.initialize(2048);
    KeyPair kp = g.generateKeyPair();
    X500Name name = new X500Name("CN=localhost");
    long now = System.currentTimeMillis();
    // Issuer and subject are the same name, which makes the certificate self-signed. It is valid
    // from one day (86400000 ms) before now until one day after, with serial number 1.
    Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
        new Date(now - 86400000L), new Date(now + 86400000L), name, kp.getPublic())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
    KeyStore ks = KeyStore.getInstance("PKCS12");
    // Loading with null creates an empty store, which must happen before any entry is set.
    ks.load(null, null);
    // The alias "server" is what IpdaemonTest looks up to get the certificate.
    ks.setKeyEntry("server", kp.getPrivate(), "secret".toCharArray(), new Certificate[] { cert });
    return ks;
  }

  @Override
  public void close() {
    server.stop();
  }
}
