/*
 * Keyed collection of SFTP connections built on MapAdapter, converting between core objects and
 * SFTPConnection wrappers through wrapItem and unwrapItem.
 */
package melbevan;

import FenlaVik.SFTPConnectionImpl;
import FenlaVik.MapAdapter;

import java.util.Hashtable;
import java.util.Map;

public final class SFTPConnectionMap extends MapAdapter implements Cloneable {

	SFTPConnectionMap(Map adaptedObject, boolean fixedSize) {
		super(adaptedObject, fixedSize);
	}
	
	protected SFTPConnection wrap(SFTPConnectionImpl obj) {
		return new SFTPConnection(obj);
	}
	
	protected SFTPConnectionImpl unwrap(SFTPConnection obj) {
		return obj.getDelegate();
	}

	public SFTPConnection item(Object key) {
		return (SFTPConnection) this.get(key);
	}

	/**
	 * Makes a deep copy: each entry's core object is cloned into a Hashtable under the same key
	 * and then wrapped in a new map that keeps this map's read-only flag; Hashtable rejects null
	 * keys and values.
	 */
	public Object clone() throws CloneNotSupportedException {
		Hashtable tempMap = new Hashtable();
		for (Object key : this.keySet()) {
			tempMap.put(key, unwrap((SFTPConnection) this
					.get(key)).clone());
		}
		return new SFTPConnectionMap(tempMap, readOnly);
	}

  @Override
  protected Object unwrapItem(Object o){
		return unwrap((SFTPConnection) o);
  }

  @Override
  protected Object wrapItem(Object o){
		return wrap((SFTPConnectionImpl) o);
  }

}
