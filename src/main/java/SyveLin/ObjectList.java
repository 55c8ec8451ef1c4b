package SyveLin;

import java.util.List;

/**
 * Live list view over a core list: reads wrap each stored item with wrap, writes store unwrap's
 * item, and a read-only list refuses every change. The view logic is PridaRix.ObjectListBase's.
 */
public abstract class ObjectList extends PridaRix.ObjectListBase {
	public ObjectList(List list, boolean readOnly) {
		super(list, readOnly);
	}

	protected abstract Object wrap(Object obj);

	protected abstract Object unwrap(Object obj);

	@Override
	protected Object wrapItem(Object obj) {
		return wrap(obj);
	}

	@Override
	protected Object unwrapItem(Object obj) {
		return unwrap(obj);
	}
}
