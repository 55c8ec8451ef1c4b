/*
 * Keyed collection of SSH channels built on MapAdapter, turning core objects into SSHChannel
 * wrappers and back through wrapItem and unwrapItem.
 */
package melbevan;

import FenlaVik.SSHChannelImpl;
import FenlaVik.MapAdapter;

import java.util.Hashtable;
import java.util.Map;

public final class SSHChannelMap extends MapAdapter implements Cloneable {

	SSHChannelMap(Map adaptedObject, boolean fixedSize) {
		super(adaptedObject, fixedSize);
	}
	
	protected SSHChannel wrap(SSHChannelImpl obj) {
		return new SSHChannel(obj);
	}
	
	protected SSHChannelImpl unwrap(SSHChannel obj) {
		return obj.getDelegate();
	}

	public SSHChannel item(Object key) {
		return (SSHChannel) this.get(key);
	}

	/**
	 * Copies each entry by cloning its core object into a Hashtable under the same key, then
	 * builds a new map with the same read-only flag; Hashtable rejects null keys and values.
	 */
	public Object clone() throws CloneNotSupportedException {
		Hashtable tempMap = new Hashtable();
		for (Object key : this.keySet()) {
			tempMap.put(key, unwrap((SSHChannel) this
					.get(key)).clone());
		}
		return new SSHChannelMap(tempMap, readOnly);
	}

  @Override
  protected Object unwrapItem(Object o){
		return unwrap((SSHChannel) o);
  }

  @Override
  protected Object wrapItem(Object o){
		return wrap((SSHChannelImpl) o);
  }

}
