package hds.hitrack.dfmon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import PridaRix.LicenseGate;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import teltetix.Ftp;
import teltetix.FtpTestServer;

/**
 * FtpAgent built from the sample configuration, against an FTP server in the JVM, behind the
 * license gate.
 */
@Timeout(60)
class FtpAgentTest {
    @TempDir
    Path dir;

    private void configure(String extra) throws Exception {
        Files.writeString(dir.resolve("t.config"), Files.readString(Paths.get("src/main/config/HitDFmon.config")) + extra);
        Config2.dir = dir.toFile();
        Config2.setConfigFile("t.config");
        Config2.initialize();
        SecurityRegistry.load();
        FtpAgent.newClient = () -> LicenseGate.pass(new Ftp());
    }

    @AfterEach
    void tearDown() {
        FtpAgent.newClient = Ftp::new;
        Log.flush();
    }

    @Test
    void sendsReportsWholeAndInSegmentsThroughTheProgramsTransports() throws Exception {
        Path home = Files.createDirectory(dir.resolve("home"));
        try (FtpTestServer server = new FtpTestServer(home, false, false)) {
            configure("CallHomeEnabled = yes\nftpPort = " + server.port + "\nSegmentSize = 1000\n");
            Agent.initialize();
            assertEquals(1, Agent.count());
            assertEquals("FTP", Agent.get(1).getType());

            byte[] small = "small report".getBytes();
            byte[] large = new byte[2500];
            new Random(1).nextBytes(large);
            for (byte[] content : new byte[][] { small, large }) {
                FileReport report = new FileReport(null, "S1_<timestamp>_<unique>_htdf_cfg.xml", 'P');
                report.setCompressed(true);
                report.write(content);
                report.send();
                String name = report.get(4);
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                if (content == small) {
                    got.write(Files.readAllBytes(home.resolve(name)));
                }
                else {
                    for (int n = 1; n <= 3; ++n) {
                        got.write(Files.readAllBytes(home.resolve(name + ".seg00" + n)));
                    }
                    assertFalse(Files.exists(home.resolve(name + ".seg004")));
                }
                assertArrayEquals(content, MonitorReportTest.unzip(got.toByteArray()));
                assertFalse(new File(report.get(6)).exists());
            }
            assertEquals(0, FileReport.pendingCount());
        }
        Log.flush();
        String log = Files.readString(Log.currentFile().toPath());
        assertTrue(log.contains("File Segment") && log.contains("SEND OK"), log);
    }

    @Test
    void aFailedSegmentUploadLeavesNoSegmentFile() throws Exception {
        FtpAgent agent;
        try (FtpTestServer server = new FtpTestServer(Files.createDirectory(dir.resolve("home")), false, false)) {
            configure("ftpPort = " + server.port + "\nSegmentSize = 1000\n");
            agent = new FtpAgent();
            assertTrue(agent.connect());
        }
        FileReport report = new FileReport(null, "big.bin", 'P');
        report.set(6, Files.write(dir.resolve("big.bin"), new byte[2500]).toString());
        report.size = 2500;
        assertFalse(agent.send(report));
        assertFalse(Files.exists(dir.resolve("big.bin.seg001")));
    }

    /** A SOCKS5 relay (no authentication, CONNECT only) that counts its connections. */
    static final class Socks implements AutoCloseable {
        final ServerSocket listener = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
        final AtomicInteger connections = new AtomicInteger();

        Socks() throws Exception {
            Thread t = new Thread(() -> {
                while (true) {
                    try {
                        Socket s = listener.accept();
                        new Thread(() -> relay(s)).start();
                    }
                    catch (Exception x) {
                        return;
                    }
                }
            });
            t.setDaemon(true);
            t.start();
        }

        private void relay(Socket s) {
            try (Socket client = s) {
                DataInputStream in = new DataInputStream(client.getInputStream());
                OutputStream out = client.getOutputStream();
                in.readFully(new byte[in.readUnsignedShort() & 0xFF]);
                out.write(new byte[] { 5, 0 });
                byte[] head = new byte[4];
                in.readFully(head);
                byte[] addr = new byte[head[3] == 3 ? in.readUnsignedByte() : 4];
                in.readFully(addr);
                String host = head[3] == 3 ? new String(addr) : java.net.InetAddress.getByAddress(addr).getHostAddress();
                try (Socket target = new Socket(host, in.readUnsignedShort())) {
                    connections.incrementAndGet();
                    out.write(new byte[] { 5, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
                    Thread back = new Thread(() -> pipe(target, client));
                    back.start();
                    pipe(client, target);
                    back.join();
                }
            }
            catch (Exception x) {
            }
        }

        private static void pipe(Socket from, Socket to) {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            }
            catch (Exception x) {
            }
        }

        @Override
        public void close() throws Exception {
            listener.close();
        }
    }

    @Test
    void sendsThroughASocksFirewall() throws Exception {
        Path home = Files.createDirectory(dir.resolve("home"));
        try (FtpTestServer server = new FtpTestServer(home, false, false); Socks socks = new Socks()) {
            configure("CallHomeEnabled = yes\nftpPort = " + server.port + "\nFTPSocksId = fw\nSecurity.fw = 5,127.0.0.1," + socks.listener.getLocalPort() + "\n");
            FtpAgent agent = new FtpAgent();
            assertTrue(agent.connect());
            FileReport report = new FileReport(null, "via_socks.bin", 'P');
            report.write("through the firewall".getBytes());
            report.set(6, Files.writeString(dir.resolve("r.bin"), "through the firewall").toString());
            report.size = 20;
            assertTrue(agent.send(report));
            agent.disconnect();
            assertEquals("through the firewall", Files.readString(home.resolve("via_socks.bin")));
            assertEquals(2, socks.connections.get());
        }
    }

    @Test
    void failedConnectsLeaveNoClientAndKeepTheReport() throws Exception {
        Path home = Files.createDirectory(dir.resolve("home"));
        try (FtpTestServer server = new FtpTestServer(home, false, false)) {
            configure("CallHomeEnabled = yes\nftpPort = " + server.port + "\nftpPassword = wrong\nRetryInterval = 0\n");
            FtpAgent agent = new FtpAgent();
            assertFalse(agent.connect());

            configure("ftpSslId = NoSuchEntry\n");
            agent = new FtpAgent();
            assertFalse(agent.connect());
            agent.disconnect();
        }
        Log.flush();
        String log = Files.readString(Log.currentFile().toPath());
        assertTrue(log.contains("CONNECT FAIL") && log.contains("SSL SECURITY INTERFACE NoSuchEntry NOT FOUND"), log);
    }

    private static String settings(Agent agent) {
        Vector<String> info = new Vector<>();
        agent.listSettings(info);
        return String.join("\n", info);
    }

    @Test
    void configurationFormIsWrittenAppliedPresetAndListed() throws Exception {
        configure("Security.fw = 5,127.0.0.1,1080\n");
        FtpAgent agent = new FtpAgent();
        StringBuffer html = new StringBuffer();
        agent.writeHtml(html);
        String page = html.toString();
        assertTrue(page.contains("name=\"cfg_ftphost\" value=\"127.0.0.1\"") && page.contains("name=\"cfg_ftppassive\" checked "), page);
        assertTrue(page.contains("<option>fw</option><option selected>None</option>") && page.contains("</table>"), page);

        String form = "cfg_ftphost=h2&cfg_ftpport=2121&cfg_ftpuser=u&cfg_ftppass1=p&cfg_ftppass2=p"
                + "&cfg_ftppassive=on&cfg_ftpSslId=on&cfg_proxyName=fw&cfg_proxyShown=None";
        assertEquals("PasswordsNotMatched", agent.applyConfig(new ConfigForm(form.replace("pass2=p", "pass2=q"))).errorKey);
        assertTrue(agent.applyConfig(new ConfigForm(form)).changed);
        assertEquals("FTPport          = 2121\nFTPuserName      = u\nFTPpassword      = p\nFTPpassive       = yes\n"
                + "FTPlocalInterface= -any-\nFTPSocksId       = fw\nFTPSslId         = HDS FTP\nCallHomeEnabled  = no\nFTPhost          = h2",
                settings(agent));
        form = form.replace("None", "fw").replace("pass1=p&cfg_ftppass2=p", "pass1=*****&cfg_ftppass2=");
        assertFalse(agent.applyConfig(new ConfigForm(form)).changed);
        assertTrue(agent.applyConfig(new ConfigForm(form.replace("&cfg_ftppassive=on", ""))).changed);
        assertTrue(settings(agent).contains("FTPpassive       = no"));
        assertEquals("<ftp host=\"h2\" nic=\"-any-\" port=\"2121\" username=\"u\" password=\"p\" passive=\"false\" useSSL=\"true\" "
                + "socksConfig=\"false\"><proxy id=\"fw\" type=\"5\" host=\"127.0.0.1\" port=\"1080\"/></ftp>", agent.toSettings().toString());

        agent.applyPreset(11);
        assertTrue(settings(agent).matches("(?s)FTPport += 990\nFTPuserName += uploader_secure\n.*FTPSslId += HDS FTP\n.*FTPhost += upload01.example"), settings(agent));
        agent.applyPreset(22);
        assertTrue(settings(agent).matches("(?s)FTPport += 21\nFTPuserName += uploader\n.*FTPSslId += None\n.*FTPhost += upload02.example"), settings(agent));
        String before = settings(agent);
        agent.applyPreset(99);
        assertEquals(before, settings(agent));
    }
}
