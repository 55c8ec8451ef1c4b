package teltetix;

import PridaRix.ConnectionData;
import PridaRix.ObjectMapBase;

import java.util.Hashtable;
import java.util.Map;

/**
 * Map of Connection wrappers stored as core objects; wrapItem and unwrapItem convert between
 * the two.
 */
public final class ConnectionMap extends ObjectMapBase implements Cloneable {

    ConnectionMap(Map info, boolean rdonly) {
      super(info, rdonly);
    }
      
    protected Connection wrapConnection(ConnectionData handle) {
      return new Connection(handle);
    }
    
    protected ConnectionData unwrapConnection(Connection wrapper) {
      return wrapper.getImpl();
    }
    
    public Connection item(Object key) {
      return (Connection) this.get(key);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
      // Hashtable rejects null keys and values, so an entry holding either makes clone throw
      // NullPointerException.
      Hashtable copyInfo = new Hashtable();
      for (Object k : this.keySet())
        copyInfo.put(k, this.unwrapConnection((Connection) get(k)).clone());

      // The copy keeps the read-only flag and holds cloned handles only.
      return new ConnectionMap(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapConnection((Connection) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapConnection((ConnectionData) o);
    }

    


}
