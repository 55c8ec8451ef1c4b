package teltetix;

import static org.junit.jupiter.api.Assertions.*;

import PridaRix.ConnectionData;
import PridaRix.FirewallImpl;
import PridaRix.HeaderData;
import PridaRix.ProxyImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The list and map bases are live views over the engine's handles and refuse changes when
 * read-only; a Firewall built for SOCKS carries its fields to the core.
 */
class SharedTypesTest {

  @Test
  void listIsLiveViewOfHandles() throws Exception {
    List backing = new Vector();
    HeaderList list = new HeaderList(backing, false);
    Header h = new Header();
    h.setField("Subject");
    list.add(h);
    assertSame(h.getImpl(), backing.get(0));
    // A change through an item wraps the same handle, so the backing list sees it.
    list.item(0).setValue("hello");
    assertEquals("hello", ((HeaderData) backing.get(0)).getValue());
    // addAll inserts copies, in order, at the index.
    list.addAll(0, List.of(h, new Header()));
    assertEquals(3, list.size());
    assertNotSame(h.getImpl(), backing.get(0));
    assertEquals("Subject", list.item(0).getField());
    list.remove(2);
    assertEquals(2, backing.size());

    // WrappedList's hooks wrap and unwrap the same way.
    List proxies = new Vector();
    new ProxyList(proxies, false).add(new Proxy("127.0.0.1", 8080));
    assertEquals(8080, ((ProxyImpl) proxies.get(0)).getPort());
  }

  @Test
  void readOnlyListAndMapRefuseChanges() {
    List backing = new Vector();
    backing.add(new HeaderData("a", "b"));
    HeaderList list = new HeaderList(backing, true);
    assertEquals("b", list.item(0).getValue());
    assertThrows(UnsupportedOperationException.class, () -> list.add(new Header()));
    assertThrows(UnsupportedOperationException.class, () -> list.set(0, new Header()));
    assertThrows(UnsupportedOperationException.class, () -> list.remove(0));
    assertThrows(UnsupportedOperationException.class, () -> list.addAll(List.of()));
    assertEquals(1, backing.size());

    Map conns = new HashMap();
    conns.put("1", new ConnectionData("1", "127.0.0.1", 4000));
    ConnectionMap map = new ConnectionMap(conns, true);
    assertEquals(4000, map.item("1").getRemotePort());
    assertNull(map.get("2"));
    assertThrows(UnsupportedOperationException.class, () -> map.put("2", new Connection()));
    assertThrows(UnsupportedOperationException.class, () -> map.remove("1"));
    assertThrows(UnsupportedOperationException.class, () -> map.keySet().clear());
    assertEquals(1, conns.size());
  }

  @Test
  void socksFirewallCarriesFieldsToCore() throws Exception {
    Firewall fw = new Firewall();
    fw.setFirewallType(Firewall.fwSOCKS5);
    fw.setHost("127.0.0.1");
    fw.setPort(1080);
    fw.setUser("u");
    fw.setPassword("p");
    FirewallImpl impl = fw.getImpl();
    assertEquals(3, impl.getFirewallType());
    assertEquals("127.0.0.1", impl.getHost());
    assertEquals(1080, impl.getPort());
    assertEquals("u", impl.getUser());
    assertEquals("p", impl.getPassword());
    java.net.Proxy p = impl.toSocksProxy();
    assertEquals(java.net.Proxy.Type.SOCKS, p.type());
    assertEquals(1080, ((java.net.InetSocketAddress) p.address()).getPort());
    // A wrapper made from the core reads the same fields; a clone is separate.
    assertEquals("127.0.0.1", new Firewall(impl).getHost());
    Firewall copy = (Firewall) fw.clone();
    copy.setHost("other");
    assertEquals("127.0.0.1", fw.getHost());

    TelteTixException e = assertThrows(TelteTixException.class, () -> fw.setPort(70000));
    assertEquals(1002, e.getCode());
    assertEquals(java.net.Proxy.NO_PROXY, new FirewallImpl().toSocksProxy());
  }
}
