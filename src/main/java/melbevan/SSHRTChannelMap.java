package melbevan;

import FenlaVik.SSHRTChannelImpl;
import FenlaVik.MapAdapter;

import java.util.Hashtable;
import java.util.Map;

/**
 * Map storing SSHRTChannelImpl entries and handing out SSHRTChannel wrappers.
 */
public final class SSHRTChannelMap extends MapAdapter implements Cloneable {

	SSHRTChannelMap(Map adaptedObject, boolean fixedSize) {
		super(adaptedObject, fixedSize);
	}
	
	protected SSHRTChannel wrap(SSHRTChannelImpl obj) {
		return new SSHRTChannel(obj);
	}
	
	protected SSHRTChannelImpl unwrap(SSHRTChannel obj) {
		return obj.getDelegate();
	}

	public SSHRTChannel item(Object key) {
		return (SSHRTChannel) this.get(key);
	}

	/**
	 * Copies cloned impls into a new Hashtable, which rejects null keys or values, and keeps the
	 * read-only flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Hashtable tempMap = new Hashtable();
		for (Object key : this.keySet()) {
			tempMap.put(key, unwrap((SSHRTChannel) this
					.get(key)).clone());
		}
		return new SSHRTChannelMap(tempMap, readOnly);
	}

  @Override
  protected Object unwrapItem(Object o){
		return unwrap((SSHRTChannel) o);
  }

  @Override
  protected Object wrapItem(Object o){
		return wrap((SSHRTChannelImpl) o);
  }

}
