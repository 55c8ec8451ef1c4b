/*
 * Looks up the MX records of one domain per resolve call and reports each through the owner's
 * Response event. Each call reads the current server, port, timeout and local address, builds a
 * new resolver, blocks until a reply or failure arrives and raises all events before returning.
 * The query in flight sits in a volatile field, so interrupt, reset or release from another thread
 * can cancel it, and isIdle tells whether one is running.
 */
package PridaRix;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

/**
 * Engine of the Mx component: one MX query to DNSServer (the system's first name server when it
 * is empty) through the DNS package's resolver. Each MX record of the answer gives a Response
 * event; MailServer is the one with the lowest preference, Status the reply's code.
 */
public class MxEngine implements java.io.Serializable {

  public boolean initializing = false;

  private MxComponent owner = null;
  private Object lock = null;
  private boolean guiAvailable = false;
  private int DNSPort = 53;
  private String DNSServer = "";
  private String localHost = "";
  private int requestId = 1;
  private int timeout = 60;
  private String mailServer = "";
  private String status = "";
  private EngineSettings settings = new EngineSettings();
  private EngineException lastError = null;
  /**
   * Non-null only while resolve waits on the query; interrupt reads it from another thread, hence
   * volatile.
   */
  private transient volatile CompletableFuture<Message> pending = null;

  public MxEngine(MxComponent owner, Object lock) {
    this.owner = owner;
    this.lock = lock;
  }

  public boolean isDesignTime() { return true; }
  public void setGuiAvailable(boolean v) { guiAvailable = v; }

  public void handleError(EngineException e) {
    lastError = e;
  }

  public int getDNSPort() { return DNSPort; }
  public void setDNSPort(int v) throws EngineException {
    if (v < 1 || v > 65535)
      throw new EngineException(2, "Invalid port: " + v);
    DNSPort = v;
  }
  public String getDNSServer() { return DNSServer; }
  public void setDNSServer(String v) throws EngineException { DNSServer = v == null ? "" : v; }
  public String getLocalHost() { return localHost; }
  public void setLocalHost(String v) throws EngineException { localHost = v == null ? "" : v; }
  public int getRequestId() { return requestId; }
  /**
   * Passed unchanged into every Response event; resolve never changes it.
   */
  public void setRequestId(int v) throws EngineException { requestId = v; }
  public int getTimeout() { return timeout; }
  public void setTimeout(int v) throws EngineException {
    // A timeout of 0 is allowed and means no limit, because resolve turns it into
    // Integer.MAX_VALUE seconds.
    if (v < 0)
      throw new EngineException(2, "Invalid timeout: " + v);
    timeout = v;
  }
  public String getMailServer() { return mailServer; }
  public String getStatus() { return status; }
  public boolean isIdle() { return pending == null; }

  public String getConfig(String s) throws EngineException {
    return settings.config(s);
  }

  /**
   * Resolves the domain, or the domain of a mail address (the part after '@'). A reply code
   * other than NOERROR is an error with that code.
   */
  public void resolve(String domain) throws EngineException {
    // Keeps the text after the last '@', so "x@y" and "a@b@y" both give "y"; with no '@',
    // lastIndexOf gives -1 and the whole trimmed string is used.
    String d = domain == null ? "" : domain.substring(domain.lastIndexOf('@') + 1).trim();
    if (d.length() == 0)
      throw new EngineException(2, "No domain given.");
    // Cleared first so a failed lookup leaves no result from an earlier one; Status stays empty
    // when no reply arrives.
    mailServer = "";
    status = "";
    Message reply;
    try {
      SimpleResolver r = DNSServer.length() > 0 ? new SimpleResolver(DNSServer) : new SimpleResolver();
      r.setPort(DNSPort);
      r.setTimeout(Duration.ofSeconds(timeout == 0 ? Integer.MAX_VALUE : timeout));
      if (localHost.length() > 0)
        r.setLocalAddress(new InetSocketAddress(localHost, 0));
      // Name.root makes the name absolute; a malformed name raises TextParseException, reported as
      // error 2.
      Message query = Message.newQuery(Record.newRecord(Name.fromString(d, Name.root), Type.MX, DClass.IN));
      // Published before the blocking get so that interrupt can cancel the future while this
      // thread waits.
      pending = r.sendAsync(query).toCompletableFuture();
      reply = pending.get();
    }
    catch (TextParseException e) {
      throw new EngineException(e, 2, "Invalid domain: " + d);
    }
    catch (CancellationException e) {
      // Cancelling through interrupt makes get throw this, reported as error 5.
      throw new EngineException(e, 5, "Interrupted.");
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new EngineException(e, 5, "Interrupted.");
    }
    catch (ExecutionException | IOException e) {
      // ExecutionException wraps the resolver's own failure, so its cause carries the useful
      // message.
      Throwable c = e.getCause() != null ? e.getCause() : e;
      throw new EngineException(c, 3, "DNS query failed: " + c.getMessage());
    }
    finally {
      // Runs on success and on every failure, so isIdle is true again once resolve returns or
      // throws.
      pending = null;
    }
    int rcode = reply.getRcode();
    status = Rcode.string(rcode);
    // A non-NOERROR reply raises error 1000 plus its code and fires no events; NXDOMAIN, code 3,
    // gives 1003 while Status already reads "NXDOMAIN".
    if (rcode != Rcode.NOERROR)
      throw new EngineException(1000 + rcode, "DNS error: " + status);
    boolean aa = reply.getHeader().getFlag(Flags.AA);
    int best = Integer.MAX_VALUE;
    for (Record rec : reply.getSection(Section.ANSWER)) {
      if (!(rec instanceof MXRecord))
        continue;
      MXRecord mx = (MXRecord) rec;
      String target = mx.getTarget().toString(true);
      // Strict less-than keeps the earlier record on a tie: preferences 20, 10, 10 make MailServer
      // the second record's target.
      if (mx.getPriority() < best) {
        best = mx.getPriority();
        mailServer = target;
      }
      // Events follow answer-section order, not preference order; the long TTL is cast to int.
      owner.fireResponse(requestId, d, target, mx.getPriority(), (int) mx.getTTL(), rcode, status, aa);
    }
  }

  public void doEvents() throws EngineException {
    Thread.yield();
  }

  public void interrupt() throws EngineException {
    // Reading the volatile field once keeps resolve's finally from clearing it between the check
    // and cancel.
    CompletableFuture<Message> p = pending;
    if (p != null)
      p.cancel(true);
  }

  public void reset() throws EngineException {
    interrupt();
    DNSPort = 53;
    DNSServer = localHost = mailServer = status = "";
    requestId = 1;
    timeout = 60;
    settings.clear();
  }

  public void release() throws EngineException {
    interrupt();
  }

}
