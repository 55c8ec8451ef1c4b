/*
 * Keyed collection of SSH connections built on MapAdapter, converting core objects to
 * SSHConnection wrappers and back through wrapItem and unwrapItem.
 */
package melbevan;

import FenlaVik.SSHConnectionImpl;
import FenlaVik.MapAdapter;

import java.util.Hashtable;
import java.util.Map;

public final class SSHConnectionMap extends MapAdapter implements Cloneable {

	SSHConnectionMap(Map adaptedObject, boolean fixedSize) {
		super(adaptedObject, fixedSize);
	}
	
	protected SSHConnection wrap(SSHConnectionImpl obj) {
		return new SSHConnection(obj);
	}
	
	protected SSHConnectionImpl unwrap(SSHConnection obj) {
		return obj.getDelegate();
	}

	public SSHConnection item(Object key) {
		return (SSHConnection) this.get(key);
	}

	/**
	 * Makes a deep copy by cloning each entry's core object into a Hashtable under the same key,
	 * then wrapping it in a new map with the same read-only flag; Hashtable rejects null keys and
	 * values.
	 */
	public Object clone() throws CloneNotSupportedException {
		Hashtable tempMap = new Hashtable();
		for (Object key : this.keySet()) {
			tempMap.put(key, unwrap((SSHConnection) this
					.get(key)).clone());
		}
		return new SSHConnectionMap(tempMap, readOnly);
	}

  @Override
  protected Object unwrapItem(Object o){
		return unwrap((SSHConnection) o);
  }

  @Override
  protected Object wrapItem(Object o){
		return wrap((SSHConnectionImpl) o);
  }

}
