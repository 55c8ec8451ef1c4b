package hds.hitrack.dfmon;

import teltetix.HttpConnectedEvent;
import teltetix.HttpConnectionStatusEvent;
import teltetix.HttpDisconnectedEvent;
import teltetix.HttpEndTransferEvent;
import teltetix.HttpErrorEvent;
import teltetix.HttpEventListener;
import teltetix.HttpHeaderEvent;
import teltetix.HttpLogEvent;
import teltetix.HttpRedirectEvent;
import teltetix.HttpSSLServerAuthenticationEvent;
import teltetix.HttpSSLStatusEvent;
import teltetix.HttpSetCookieEvent;
import teltetix.HttpStartTransferEvent;
import teltetix.HttpStatusEvent;
import teltetix.HttpTransferEvent;

import java.io.IOException;

/**
 * Log the base HTTP operations for debugging mostly.
 */
final class HttpEventLogger implements HttpEventListener {
    private int baseCode;
    private int logLevel;
    private int statusCode;
    private int errorCode;
    private boolean connected;
    private boolean captureAll; // capture client transfers too instead of just server transfers to buffer
    private boolean resetOnServerStart;
    private FileReport dumpWriter;
    private String pendingPrefix; // see setPendingPrefix()
    private StringBuilder buffer;
    @SuppressWarnings("unused")
    private long bytesTransferred; // keep for informational and debug purpose
    @SuppressWarnings("unused")
    private int percentDone; // keep for informational and debug purpose
    
    /**
     * Every log code is this base plus a fixed offset. For example, base 1000 logs connects as
     * 1420 and dump write errors as 1600.
     */
    HttpEventLogger(int baseCode, int logLevel) {
        this.baseCode = baseCode;
        this.logLevel = logLevel;
        this.buffer = new StringBuilder();
        this.errorCode = 0;
        this.connected = false;
        this.captureAll = false;
        this.resetOnServerStart = false;
        this.dumpWriter = null;
        this.pendingPrefix = null;
    }
    
    /**
     * Return true if the current status code from the http server indicates an error response.
     * @return true if the status code is 400 or above
     */
    final boolean hasErrorStatus() {
        // Any code of 400 or above counts as an error, including 4xx, 5xx and 700.
        if (statusCode >= 400) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Get the server response status code for the last operation that was submitted through the HTTP
     * component.
     * @return the status code from the last response
     */
    final int getStatusCode() {
        return statusCode;
    }
    
    /**
     * Get the error for the last attempted operation if one occurred while processing it.
     * @return the error code if there was one or zero if no error occurred
     */
    private int getErrorCode() {
        return errorCode;
    }
    
    /**
     * Clears the transfer buffer so that it is ready for new content.
     */
    final void resetBuffer() {
        buffer.setLength(0);
        errorCode = 0;
        // Clearing connected means later errors are not stored in errorCode until a new connected
        // event reports status 0.
        connected = false;
    }
    
    /**
     * Set the prefix to clean out if present so that only the HTTP response content is stored in the target file.
     * The pending prefix will clear itself after the first transfer is passed to the dump writer.
     * @param pendingPrefix the prefix to strip from the start of the content
     */
    private void setPendingPrefix(String pendingPrefix) {
        this.pendingPrefix = pendingPrefix;
    }
    
    
    /**
     * Stays empty while a dump writer is set, because transfers then bypass the buffer.
     */
    final String getText() {
        return buffer.toString();
    }
    
    /**
     * If you are tracking things that come out different transfers like metadata from one fetch and content from
     * another then you can enable reset so that the buffer isn't starting with leftovers from a prior request like
     * the metadata.  If this is enabled the last transfer is what you are left with.
     */
    final void enableResetOnServerStart() {
        this.resetOnServerStart = true;
    }
    
    /**
     * Specify a writer dump that can receive all the transfer text.  This will always use the transfered bytes and
     * not continue with a buffer dump.
     * @param dumpWriter  the dumpWriter we are to pass all transfers to for writing
     */
    final void setDumpWriter(FileReport dumpWriter) {
        this.dumpWriter = dumpWriter;
    }
    
    /**
     * Normally only the server transfer responses are captured.  Enabling capture will suck in the outgoing/client
     * transfers as well. 
     */
    final void enableCapture() {
        this.captureAll = true;
    }
    

    @Override
    public final void connected(HttpConnectedEvent  connectedEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            Log.write(baseCode + 420, "Connected: " + connectedEvent.description + " (" + connectedEvent.statusCode + ')');
        }
        // Only a status of 0 counts as connected.
        connected = connectedEvent.statusCode == 0;
    }
    

    @Override
    public final void connectionStatus(HttpConnectionStatusEvent connectionstatusEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            Log.write(baseCode + 421, "ConnectStatus: Event-" + connectionstatusEvent.connectionEvent + " - " +
                                      connectionstatusEvent.description + " (" + connectionstatusEvent.statusCode + ')');
        }
    }
    

    @Override
    public final void disconnected(HttpDisconnectedEvent disconnectedEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            Log.write(baseCode + 422, "Disconnected: " + disconnectedEvent.description + " (" + disconnectedEvent.statusCode + ')');
        }
        connected = false;
    }
    

    @Override
    public final void endTransfer(HttpEndTransferEvent endtransferEvent) {
        // 0 is client (out) and 1 is server (in)
        if (Config2.isLevelEnabled(logLevel)) {
            switch (endtransferEvent.direction) {
                case 0:
                    Log.write(baseCode + 423, "End Client Transfer");
                    break;
                case 1:
                    Log.write(baseCode + 423, "End Server Transfer");
                    break;
                default:
                    Log.write(baseCode + 424, "End Transfer: " + endtransferEvent.direction);
            }
        }
    }
    

    @Override
    public final void error(HttpErrorEvent  errorEvent) {
        // The error code is kept only while connected, but the error is always logged whatever the
        // log level.
        if (connected) {
            errorCode = errorEvent.errorCode;
        }
        Log.write(baseCode + 625, "ERROR: " + errorEvent.description + " (" + errorEvent.errorCode + ')');
    }

    @Override
    public final void header(HttpHeaderEvent headerEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            Log.write(baseCode + 426, "Header: " + headerEvent.field + "=" + headerEvent.value);
        }
    }

    @Override
    public final void log(HttpLogEvent  logEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            // Shares code offset 426 with header events.
            Log.write(baseCode + 426, Formatter.format("Log [%d-%s]: %s", logEvent.logLevel, logEvent.logType, logEvent.message));
        }
    }

    @Override
    public final void redirect(HttpRedirectEvent  redirectEvent) {
        // Redirects are logged whatever the log level.
        Log.write(baseCode + 227, "Redirect " + ((redirectEvent.accept) ? "accept" : "REJECT") + " location: " + redirectEvent.location);
    }

    @Override
    public final void setCookie(HttpSetCookieEvent setCookieEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            Log.write(baseCode + 100, 
                      "SetCookie: domain(" + setCookieEvent.domain + ") expires(" + setCookieEvent.expires +
                      ") name(" + setCookieEvent.name + ") path(" + setCookieEvent.path + 
                      ") secure(" + setCookieEvent.secure + ") value(" + setCookieEvent.value + ')'); }
    }
    

    @Override
    public final void SSLServerAuthentication(HttpSSLServerAuthenticationEvent sslserverauthenticationEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            Log.write(baseCode + 429, "SSL Authentication: " + ((sslserverauthenticationEvent.accept) ? "Accepted!" : "REJECTED") + 
                      "  Issuer(" + sslserverauthenticationEvent.certIssuer + ") Subject(" + 
                      sslserverauthenticationEvent.certSubject + ") Status(" + sslserverauthenticationEvent.status + ')');
        }
    }
    

    @Override
    public final void SSLStatus(HttpSSLStatusEvent sslstatusEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            Log.write(baseCode + 431, "SSL Status: " + sslstatusEvent.message);
        }
    }
    

    @Override
    public final void startTransfer(HttpStartTransferEvent starttransferEvent) {
        // Only the start of a server transfer clears the buffer, so client text captured earlier
        // in the same request survives until then.
        if (resetOnServerStart && starttransferEvent.direction == 1) {
            resetBuffer();
        }
        
        // 0 is client (out) and 1 is server (in)
        if (Config2.isLevelEnabled(logLevel)) {
            switch (starttransferEvent.direction) {
                case 0:
                    Log.write(baseCode + 432, "Start Client Transfer");
                    break;
                case 1:
                    Log.write(baseCode + 432, "Start SERVER Transfer");
                    break;
                default:
                    Log.write(baseCode + 433, "Start Transfer: " + starttransferEvent.direction);
            }
        }
    }
    

    @Override
    public final void status(HttpStatusEvent statusEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            Log.write(baseCode + 434, "Status: Description(" + statusEvent.description + 
                      ") HTTPversion(" + statusEvent.HTTPVersion + ") status(" + statusEvent.statusCode + ')');
        }
        
        // The last status seen is kept across requests; resetBuffer does not clear it.
        statusCode = statusEvent.statusCode;
    }
    

    @Override
    public final void transfer(HttpTransferEvent transferEvent) {
        if (Config2.isLevelEnabled(logLevel)) {
            Log.write(baseCode + 435, "Transfer " + transferEvent.bytesTransferred + " bytes"
                      + (transferEvent.direction == 0 ? " from" : " TO") + " client");
            if (transferEvent.direction == 1) {
                // raw server content is only logged at this debug level
                if (Config2.isLevelEnabled(1024)) {
                    // Decodes with the platform default charset. Both the listener's log level and
                    // level 1024 must be enabled.
                    Log.write(baseCode + 436, new String(transferEvent.text));
                }
            }
        }

        // when transferring the bytes to the write we check for a pending prefix that should
        // be removed from the front of the content. If we are sending that content along to get 
        // written to the file we skip the expected prefix assuming that it is there.
        // If we are still running up to the buffer we don't chop anything we just append
        // to a buffer if there is any capture enabled.
        if (dumpWriter != null) {
            try {
                if (pendingPrefix != null) {
                    int i = 0;
                    // Each prefix char is cast to a byte before comparing, so only prefix
                    // characters that fit in one byte can match. The loop stops at the end of the
                    // prefix, the end of the text, or the first mismatch.
                    for (; (i < pendingPrefix.length()) && (i < transferEvent.text.length) && (((byte)pendingPrefix.charAt(i)) == transferEvent.text[i]) ; i++) {
                    }
                    // if we ran out of pending prefix while are still comparing bytes successfully then clip it 
                    // and remove the pending prefix otherwise just send the text along for writing as is.
                    if (i >= pendingPrefix.length()) {
                        dumpWriter.write(transferEvent.text, pendingPrefix.length(), transferEvent.text.length - pendingPrefix.length());
                    }
                    else {
                        dumpWriter.write(transferEvent.text);
                    }
                    // The prefix is cleared after the first transfer even when it did not match,
                    // so later transfers are never checked.
                    pendingPrefix = null;
                }
                else {
                    dumpWriter.write(transferEvent.text);
                }
            }
            catch(IOException e) {
                // A failed write is logged and the bytes of this transfer are lost. Later
                // transfers are still passed to the dump writer.
                Log.write(baseCode + 600, "IO ERROR WRITING TO DUMP " + e);
            }
        }
        else {
            // With a dump writer set, nothing reaches the buffer. Without one, only server
            // (direction 1) transfers are kept unless capture is enabled.
            if (captureAll || (transferEvent.direction == 1)) {
                // Decoded per transfer with the platform default charset, so a multi-byte
                // character split across two transfers may not decode correctly.
                buffer.append(new String(transferEvent.text));
            }
        }
        
        // Overwritten on every transfer, so only the values from the latest transfer remain.
        bytesTransferred = transferEvent.bytesTransferred;
        percentDone = transferEvent.percentDone;
    }
    

}
