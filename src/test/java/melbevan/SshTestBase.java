package melbevan;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Timeout;

/**
 * The in-JVM SSH server of a test class, and the queue that the component's events are written
 * to as text.
 */
@Timeout(30)
abstract class SshTestBase {

  static SshTestServer server;
  final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

  @BeforeAll
  static void start() throws Exception {
    server = new SshTestServer();
  }

  @AfterAll
  static void stop() throws Exception {
    server.close();
  }

  /** The next event that starts with the prefix (others are skipped). */
  String await(String prefix) throws InterruptedException {
    for (String e; (e = events.poll(10, TimeUnit.SECONDS)) != null; )
      if (e.startsWith(prefix)) return e;
    throw new AssertionError("no event " + prefix);
  }
}
