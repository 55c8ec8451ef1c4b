package melbevan;

import FenlaVik.PSPropertyImpl;
import FenlaVik.MapAdapter;

import java.util.Hashtable;
import java.util.Map;

/**
 * Map storing PSPropertyImpl entries and handing out PSProperty wrappers.
 */
public final class PSPropertyMap extends MapAdapter implements Cloneable {

	PSPropertyMap(Map adaptedObject, boolean fixedSize) {
		super(adaptedObject, fixedSize);
	}
	
	protected PSProperty wrap(PSPropertyImpl obj) {
		return new PSProperty(obj);
	}
	
	protected PSPropertyImpl unwrap(PSProperty obj) {
		return obj.getDelegate();
	}

	public PSProperty item(Object key) {
		return (PSProperty) this.get(key);
	}

	/**
	 * Copies cloned impls into a new Hashtable, which rejects null keys or values, and keeps the
	 * read-only flag.
	 */
	public Object clone() throws CloneNotSupportedException {
		Hashtable tempMap = new Hashtable();
		for (Object key : this.keySet()) {
			tempMap.put(key, unwrap((PSProperty) this
					.get(key)).clone());
		}
		return new PSPropertyMap(tempMap, readOnly);
	}

  @Override
  protected Object unwrapItem(Object o){
		return unwrap((PSProperty) o);
  }

  @Override
  protected Object wrapItem(Object o){
		return wrap((PSPropertyImpl) o);
  }

}
