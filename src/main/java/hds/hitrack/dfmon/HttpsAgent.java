package hds.hitrack.dfmon;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.TooManyListenersException;
import java.util.function.Supplier;
import teltetix.Http;
import teltetix.TelteTixException;

/**
 * The HTTPS transport: posts each report to the URL of the HttpsUrl key (its name in a
 * Content-Disposition header) with an HttpEventLogger registered, which logs the exchange and
 * keeps the server's reply. The daily report lists it as a central poller.
 */
final class HttpsAgent extends Agent {
    // Makes the HTTP component of each connect.
    static Supplier<Http> newClient = Http::new;
    private final String url;
    private Http client;
    private HttpEventLogger logger;
    private String lastReply = "";

    HttpsAgent() {
        this.url = Config2.getString("HttpsUrl", "NOT_SET");
        this.callHomeEnabled = Config2.getBoolean("CallHomeEnabled");
    }

    @Override
    boolean connect() {
        this.client = newClient.get();
        this.logger = new HttpEventLogger(16000, 2);
        try {
            this.client.setRuntimeLicense(Config2.getLicense(1));
            this.client.addHttpEventListener(this.logger);
            this.client.setContentType("application/octet-stream");
        }
        catch (TelteTixException | TooManyListenersException x) {
            this.reportStatus("CONNECT FAIL", x.toString(), null);
            return false;
        }
        return true;
    }

    /**
     * Each post has a connection of its own, so there is nothing to close.
     */
    @Override
    void disconnect() {
    }

    @Override
    String getDescription() {
        return "HTTPS" + (this.callHomeEnabled ? ":            " : " (disabled): ") + this.url;
    }

    @Override
    String getHost() {
        return this.url;
    }

    @Override
    String getProtocolName() {
        return "HTTPS";
    }

    /**
     * The server's reply to the last post.
     */
    String getLastReply() {
        return this.lastReply;
    }

    @Override
    boolean send(final FileReport report) {
        this.logger.resetBuffer();
        try {
            this.client.setPostData(Files.readAllBytes(Paths.get(report.get(6))));
            this.client.setOtherHeaders("Content-Disposition: attachment; filename=\"" + report.get(4) + "\"");
            this.client.post(this.url);
        }
        catch (IOException | TelteTixException x) {
            this.lastReply = this.logger.getText();
            final String why = this.logger.hasErrorStatus() ? "Report refused (" + this.logger.getStatusCode() + ")" : "Failed to post report";
            Log.write(16507, why + " " + report.get(4) + ": " + x + " " + this.lastReply);
            this.reportStatus("SEND FAIL", why, report);
            return false;
        }
        this.lastReply = this.logger.getText();
        Log.write(16109, "Report " + report.get(4) + " posted (" + this.logger.getStatusCode() + "): " + this.lastReply);
        this.reportStatus("SEND OK", "Report posted", report);
        return true;
    }
}
