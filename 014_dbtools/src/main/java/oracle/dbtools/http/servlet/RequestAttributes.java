/*
 * Provides a read-only, string-keyed view of a servlet request's attributes, where changes produce
 * a new view instead of altering the old one. from() copies the request's current attributes into
 * an insertion-ordered map and adds the UriRequest under UriRequest.URI_REQUEST_ATTRIBUTE.
 * modify() returns a Builder that records sets and removals as overrides. build() lays those
 * overrides over a copy of the existing entries and wraps the result in a new map-backed view.
 */
package oracle.dbtools.http.servlet;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.KeyedLookup;
import oracle.dbtools.common.util.NullOrEmpty;

/**
 * View of the attributes that may be associated to a HttpServletRequest.
 * 
 * Changes are made through a {@link Builder}, which produces a new view.
 */
@SuppressWarnings("javadoc")
abstract class RequestAttributes implements KeyedLookup<String,Object>{
	
	protected RequestAttributes(){
	// Necessary for explicit protected constructor
	}

	/**
	 * The key is matched by its toString() text, so it must not be null; a non-String key finds
	 * the attribute whose name equals its text.
	 */
	public boolean containsKey(Object key) {
		return containsKey(key.toString());
	}

	public boolean containsKey(String key) {
		// Presence is judged by a non-null value, so an entry holding null (which set(name, null)
		// can produce) is reported absent here, while keySet() and size() still count it.
		return get(key) != null;
	}

	public abstract Set<Map.Entry<String,Object>> entrySet();
	
	public Object get(Object key){
		return get(key.toString());
	}

	public abstract Object get(String name);

	public boolean isEmpty(){
		return NullOrEmpty.nullOrEmpty(keySet());
	}

	public abstract Set<String> keySet();

	/**
	 * Each call starts a fresh Builder over this view; nothing done through it changes this
	 * instance.
	 */
	public Builder modify(){
		return new Builder(this);
	}

	public int size(){
		return keySet().size();
	}

	/**
	 * Creates an attribute view of the given request
	 * @param request 
	 * @param uri 
	 * 
	 * @return
	 */
	static RequestAttributes from(final HttpServletRequest request,final UriRequest uri){
		// LinkedHashMap keeps the order in which the request enumerates its attribute names.
		final Map<String,Object> asMap = new java.util.LinkedHashMap<String,Object>();
		for(String name : oracle.dbtools.common.util.Iterables.iterable(request.getAttributeNames())){
			final Object value = request.getAttribute(name);
			asMap.put(name,value);
		}
		// If the request already holds an attribute of this name, its value is replaced but its
		// original position in the iteration order is kept.
		asMap.put(UriRequest.URI_REQUEST_ATTRIBUTE,uri);
		return new RequestAttributesMap(asMap);
	}

	/**
	 * For adding attributes which override the current values of this view.
	 * 
	 * Removed attributes are tracked by suppressing any old value. I.e. set to {@link #REMOVE_MARKER}.
	 */
	static class Builder {

		/**
		 * Marker object used to track attribute removal.
		 */
		private static final Object REMOVE_MARKER = new Object();
		final private RequestAttributes existing;
		/**
		 * Keyed by name, so the last set or remove call for a name wins; for example, set("a",1)
		 * then remove("a") ends as a removal.
		 */
		final private Map<String,Object> overrides;

		Builder(final RequestAttributes existing){
			this.existing = existing;
			overrides = new java.util.LinkedHashMap<String,Object>();
		}

		RequestAttributes build(){
			// With no recorded changes the same instance is returned, not a copy.
			if(overrides.isEmpty()){
				return existing;
			} else {
				final Map<String,Object> modified = new java.util.LinkedHashMap<String,Object>(existing.size() + overrides.size());
				for(java.util.Map.Entry<String,Object> entry : existing.entrySet()){
					final String name = entry.getKey();
					final Object value = entry.getValue();
					modified.put(name, value);
				}
				for(Map.Entry<String,Object> entry : overrides.entrySet()){
					final String name = entry.getKey();
					final Object value = entry.getValue();
					// Identity comparison means only the private marker counts as a removal;
					// removing an absent name has no effect. For example, existing {a=1,b=2} with
					// set("c",3) and remove("a") builds {b=2,c=3}.
					if(value == REMOVE_MARKER){
						modified.remove(name);
					}else {
						modified.put(name,value);
					}
				} 
				return new RequestAttributesMap(modified);
			}
		}

		Builder remove(final String name){
			overrides.put(name, REMOVE_MARKER);
			return this;
		}

		Builder set(final String name, final Object value){
			overrides.put(name,value);
			return this;
		}

	}

	/**
	 * Backs the attributes by a standard map.
	 */
	private static class RequestAttributesMap extends RequestAttributes {

		/**
		 * The map is exposed directly through entrySet() and keySet(); both creators pass maps
		 * they have just built.
		 */
		private final Map<String, Object> attributes;

		private RequestAttributesMap(final Map<String, Object> attributes) {
			this.attributes = attributes;
		}

		@Override
		public Set<Map.Entry<String, Object>> entrySet() {
			return attributes.entrySet();
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof RequestAttributesMap)) {
				return false;
			}
			final RequestAttributesMap other = (RequestAttributesMap) obj;
			// LinkedHashMap equality ignores order, so two views with the same entries in
			// different orders are equal.
			return Objects.equals(attributes, other.attributes);
		}

		@Override
		public Object get(final String name) {
			return attributes.get(name);
		}

		@Override
		public int hashCode() {
			return Objects.hash(attributes);
		}

		@Override
		public Set<String> keySet() {
			return attributes.keySet();
		}

		@Override
		public String toString() {
			StringBuilder builder2 = new StringBuilder();
			builder2.append("RequestAttributesMap [attributes=");
			builder2.append(this.attributes);
			builder2.append("]");
			return builder2.toString();
		}

	}
}
