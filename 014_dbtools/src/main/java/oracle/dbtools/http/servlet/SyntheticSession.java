/*
 * Provides an HttpSession kept wholly in memory for a request built outside a container.
 * Attributes live in a concurrent map, and the deprecated value methods all route to the attribute
 * methods. Nothing expires the session or tracks access, and no binding listeners are told of
 * changes.
 */
package oracle.dbtools.http.servlet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * An in-memory session of a synthetic request.
 */
@SuppressWarnings("deprecation")
final class SyntheticSession implements HttpSession {

	/**
	 * A random UUID string, fixed for the life of the object.
	 */
	private final String id = UUID.randomUUID().toString();
	private final long created = System.currentTimeMillis();
	/**
	 * ConcurrentHashMap rejects null keys and values, which is why setAttribute turns a null value
	 * into a removal; a null name still throws NullPointerException.
	 */
	private final Map<String, Object> attributes = new ConcurrentHashMap<>();
	/**
	 * -1 until set; the value is only stored and returned, never acted on.
	 */
	private int maxInactiveInterval = -1;
	private boolean invalid;

	@Override
	public long getCreationTime() {
		return created;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public long getLastAccessedTime() {
		// Access is not tracked, so the creation time is returned.
		return created;
	}

	@Override
	public ServletContext getServletContext() {
		return null;
	}

	@Override
	public void setMaxInactiveInterval(int interval) {
		this.maxInactiveInterval = interval;
	}

	@Override
	public int getMaxInactiveInterval() {
		return maxInactiveInterval;
	}

	@Override
	public javax.servlet.http.HttpSessionContext getSessionContext() {
		return null;
	}

	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}

	@Override
	public Object getValue(String name) {
		return getAttribute(name);
	}

	@Override
	public Enumeration<String> getAttributeNames() {
		return Collections.enumeration(attributes.keySet());
	}

	@Override
	public String[] getValueNames() {
		// A snapshot array; later attribute changes do not alter it.
		return attributes.keySet().toArray(new String[0]);
	}

	@Override
	public void setAttribute(String name, Object value) {
		if (value == null) {
			attributes.remove(name);
		} else {
			attributes.put(name, value);
		}
	}

	@Override
	public void putValue(String name, Object value) {
		setAttribute(name, value);
	}

	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}

	@Override
	public void removeValue(String name) {
		removeAttribute(name);
	}

	@Override
	public void invalidate() {
		// Sets the flag and empties the attributes; the other methods do not check the flag, and
		// only isNew reads it.
		invalid = true;
		attributes.clear();
	}

	@Override
	public boolean isNew() {
		return !invalid;
	}
}
