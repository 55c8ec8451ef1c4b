/*
 * Runs the HTTPS transport against an HttpServer in the JVM that records each posted
 * Content-Disposition header and body and answers with a status a test can change. Before each
 * test, setUp writes t.config with the server's URL, points Config2 at it and swaps
 * HttpsAgent.newClient for a factory that returns an Http handed through LicenseGate.pass.
 * tearDown stops the server and restores the factory, because both the config and the factory are
 * static and shared with later tests. Results are checked through the recorded requests, the
 * agent's last reply and the text of the current log file.
 */
package hds.hitrack.dfmon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PridaRix.LicenseGate;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import teltetix.FtpTestServer;
import teltetix.Http;

/**
 * The HTTPS transport and its HttpEventLogger against an HTTP server in the JVM, behind the
 * license gate.
 */
@Timeout(60)
class HttpsAgentTest {
    @TempDir
    Path dir;
    HttpServer server;
    /**
     * One entry per request, in arrival order; names[i] and bodies[i] belong to the same post.
     */
    final List<String> names = new ArrayList<>();
    final List<byte[]> bodies = new ArrayList<>();
    /**
     * Read by the handler when each request arrives, so a test can set it before sending; 200
     * answers "stored" and anything else answers "no such place".
     */
    int status = 200;

    @BeforeEach
    void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the config below reads back from
        // getAddress so the URL matches.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/report", x -> {
            names.add(x.getRequestHeaders().getFirst("Content-Disposition"));
            bodies.add(x.getRequestBody().readAllBytes());
            byte[] reply = (status == 200 ? "stored" : "no such place").getBytes(StandardCharsets.UTF_8);
            // The JDK server normalizes header names to a leading capital with the rest in lower
            // case, which is why the log shows this header as X-store.
            x.getResponseHeaders().add("X-Store", "s1");
            x.sendResponseHeaders(status, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        server.start();
        // Plain http is used although the key is HttpsUrl; the URL carries the port the server was
        // given.
        Files.writeString(dir.resolve("t.config"), "SiteId = S1\nInstanceId = I1\nInactiveTransport = yes\nCallHomeEnabled = yes\nDebugMask = 2\n"
                + "RetryInterval = 0\nHttpsUrl = http://127.0.0.1:" + server.getAddress().getPort() + "/report\n");
        // The directory must be set before the file name and initialize, which reads the file from
        // that directory.
        Config2.dir = dir.toFile();
        Config2.setConfigFile("t.config");
        Config2.initialize();
        HttpsAgent.newClient = () -> LicenseGate.pass(new Http());
    }

    @AfterEach
    void tearDown() {
        server.stop(0);
        HttpsAgent.newClient = Http::new;
        ReportStore.close();
        Log.flush();
    }

    private String log() throws Exception {
        // Flushed first so that lines still buffered reach the file before it is read.
        Log.flush();
        return Files.readString(Log.currentFile().toPath());
    }

    @Test
    void dailyReportIsPostedAndListsTheTransportAsCentralPoller() throws Exception {
        DeviceTypes.init();
        ReportStore.init(true);
        Statistics.init();
        // Agent.initialize builds the transports from the config; the single one expected is the
        // HTTPS agent, read back as agent 1 below.
        Agent.initialize();
        assertEquals(1, Agent.count());
        // generateDailyReport is private, so it is reached by reflection on the shared HitDFmon
        // instance.
        Method report = HitDFmon.class.getDeclaredMethod("generateDailyReport", String.class);
        report.setAccessible(true);
        report.invoke(HitDFmon.instance, "User Request");

        // Two posts arrive, and the second is the zipped configuration XML, so its name and body
        // are checked at index 1.
        assertEquals(2, names.size(), log());
        assertTrue(names.get(1).matches("attachment; filename=\"S1_I1_\\d{12}_\\d+_htdf_cfg\\.xml\\.zip\""), names.get(1));
        // The archive's first entry holds the XML in UTF-16.
        String xml = new String(MonitorReportTest.unzip(bodies.get(1)), StandardCharsets.UTF_16);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/report";
        // The report lists this transport with its type and with the exact URL as the poller
        // target.
        assertTrue(xml.contains("<Type>HTTPS</Type>") && xml.contains("<Poller target='" + url + "'/>"), xml);
        assertEquals("stored", ((HttpsAgent) Agent.get(1)).getLastReply());
        String log = log();
        // The 6 bytes are the length of "stored", the reply body the handler sends on 200.
        for (String part : new String[] { "Status: Description(OK) HTTPversion(HTTP/1.1) status(200)", "Header: X-store=s1",
                "Transfer 6 bytes TO client", "posted (200): stored", "SEND OK" }) {
            assertTrue(log.contains(part), part + " in " + log);
        }
    }

    @Test
    void errorReplyIsAnErrorOfTheTransport() throws Exception {
        // Set before the first send so the handler answers 400 with "no such place".
        status = 400;
        HttpsAgent agent = new HttpsAgent();
        // connect succeeds without reaching the server, as the second half shows when it is called
        // again after the server has stopped.
        assertTrue(agent.connect());
        FileReport r = new FileReport(null, "r_<unique>.bin", 'P');
        r.write(new byte[] { 1, 2, 3 });
        // Field 6 names the file whose bytes are posted; here it points at a three-byte file,
        // which is what the server receives.
        Files.write(dir.resolve("r.bin"), new byte[] { 1, 2, 3 });
        r.set(6, dir.resolve("r.bin").toString());
        assertFalse(agent.send(r));
        assertEquals(3, bodies.get(0).length);
        assertEquals("no such place", agent.getLastReply());
        // A 400 reply is logged as a refusal that names the report.
        assertTrue(log().contains("Report refused (400) r_"), log());

        // With the server gone the post itself fails, and this is logged with a different message
        // from a refusal.
        server.stop(0);
        assertTrue(agent.connect());
        assertFalse(agent.send(r));
        assertTrue(log().contains("Failed to post report"), log());
    }

    @Test
    void untrustedServerCertificateIsRefused() throws Exception {
        // The server presents the key from FtpTestServer's store, and no trust store is set on the
        // client side.
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(FtpTestServer.keyStore(), "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", x -> {
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        https.start();
        try {
            // Rewrites the same t.config, which setConfigFile still names, so initialize rereads
            // it with the TLS URL.
            Files.writeString(dir.resolve("t.config"), "DebugMask = 2\nHttpsUrl = https://localhost:" + https.getAddress().getPort() + "/\n");
            Config2.initialize();
            HttpsAgent agent = new HttpsAgent();
            assertTrue(agent.connect());
            FileReport r = new FileReport(null, "r.bin", 'P');
            r.set(6, Files.write(dir.resolve("r.bin"), new byte[] { 1 }).toString());
            // The certificate is rejected, so send fails.
            assertFalse(agent.send(r));
        }
        finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            https.stop(0);
        }
        String log = log();
        assertTrue(log.contains("SSL Authentication: REJECTED  Issuer(CN=localhost)") && log.contains("Failed to post report"), log);
    }

    @Test
    void redirectOverTlsIsNoDeliveryAndTheLogShowsEachEvent() throws Exception {
        // The same store serves as the server's key and, once saved to trust.p12, as the client's
        // trust store, so here the handshake is accepted.
        KeyStore store = FtpTestServer.keyStore();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", x -> {
            // The body is read before the 302 so the client's whole post is consumed.
            x.getRequestBody().readAllBytes();
            x.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/; Secure");
            x.getResponseHeaders().add("Location", "https://localhost/elsewhere");
            x.sendResponseHeaders(302, -1);
            x.close();
        });
        https.start();
        try (OutputStream out = Files.newOutputStream(dir.resolve("trust.p12"))) {
            store.store(out, "secret".toCharArray());
        }
        // These are JVM-wide settings, cleared in finally so other tests do not inherit them.
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        try {
            Files.writeString(dir.resolve("t.config"), "CallHomeEnabled = yes\nDebugMask = 2\nHttpsUrl = https://localhost:" + https.getAddress().getPort() + "/report\n");
            Config2.initialize();
            // Runs after the config is reread, so the transports it builds use the TLS URL.
            Agent.initialize();
            FileReport r = new FileReport(null, "r.bin", 'P');
            r.write(new byte[] { 1 });
            r.send();
        }
        finally {
            https.stop(0);
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
        // The redirect is not followed, so the report stays in the outbox as its only file.
        assertEquals(List.of("r.bin"), List.of(dir.resolve(FileReport.OUTBOX).toFile().list()));
        String log = log();
        // The expected events run from connecting, through TLS and the parsed cookie, to the
        // request and response lines, the refused redirect and the kept report.
        for (String part : new String[] { "ConnectStatus: Event-Connecting - Connecting to localhost:", "ConnectStatus: Event-Connected", "SSL Status: TLSv1.",
                "SetCookie: domain() expires() name(sid) path(/) secure(true) value(42)", "Log [1-Request]: POST /report HTTP/1.1",
                "Log [1-Response]: HTTP/1.1 302 ", "Redirect REJECT location: https://localhost/elsewhere", "not sent, kept for a retry" }) {
            assertTrue(log.contains(part), part + " in " + log);
        }
    }
}
