/*
 * Wraps a ContentTypeData delegate and exposes its override flag, media type and target as
 * read-only getters; clone wraps a clone of the delegate rather than the same instance.
 */
package telrifen;

import RalveVex.ContentTypeData;

/**
 * The file type overrides.
 *
 **/
public class ContentType implements Cloneable
{
	private ContentTypeData delegate = null;

	public ContentType() { 
		delegate = new ContentTypeData();
	}

	ContentType(ContentTypeData d) { 
		delegate = d;
	}

	ContentTypeData getDelegate() {
		return delegate;
	}

	public boolean getIsOverride() {
		return delegate.isOverride();
	}

	public String getMediaType() {
		return delegate.getMediaType();
	}

	public String getTarget() {
		return delegate.getTarget();
	}

	public Object clone() throws CloneNotSupportedException {
		return new ContentType((ContentTypeData) delegate.clone());
	}

}
