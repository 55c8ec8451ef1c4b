/*
 * Map of XMPPUserInfo wrappers over ObjectMapBase; the wrapItem and unwrapItem overrides convert
 * between NativeUserInfo handles and wrappers. item looks up a wrapper by key, and clone copies
 * the map with cloned handles.
 */
package teltetix;

import PridaRix.NativeUserInfo;
import PridaRix.ObjectMapBase;

import java.util.Hashtable;
import java.util.Map;

public final class XMPPUserInfoMap extends ObjectMapBase implements Cloneable {

    XMPPUserInfoMap(Map info, boolean rdonly) {
      super(info, rdonly);
    }
      
    protected XMPPUserInfo wrapUserInfo(NativeUserInfo handle) {
      return new XMPPUserInfo(handle);
    }
    
    protected NativeUserInfo unwrapUserInfo(XMPPUserInfo wrapper) {
      return wrapper.getHandle();
    }
    
    /**
     * Casts whatever get returns for the key to XMPPUserInfo.
     */
    public XMPPUserInfo item(Object key) {
      return (XMPPUserInfo) this.get(key);
    }
    
    /**
     * Puts each key with a clone of its native handle into a Hashtable, which throws
     * NullPointerException for a null key or value. It then builds a new map with the same
     * read-only flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
      Hashtable copyInfo = new Hashtable();
      for (Object k : this.keySet())
        copyInfo.put(k, this.unwrapUserInfo((XMPPUserInfo) get(k)).clone());

      return new XMPPUserInfoMap(copyInfo, this.readOnly);
    }

    @Override
    protected Object unwrapItem(Object o) 
    {
      return unwrapUserInfo((XMPPUserInfo) o);
    }
    
    @Override
    protected Object wrapItem(Object o) 
    {
      return wrapUserInfo((NativeUserInfo) o);
    }

    


}
