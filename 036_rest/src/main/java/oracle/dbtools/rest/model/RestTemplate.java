/*
 * Carries one resource template of a REST service definition as plain fields: its URI pattern,
 * priority, comments, entity tag settings and handlers. The handlers are kept in a map keyed by
 * HTTP method, so a template holds at most one handler per method, and putting a second handler
 * for a method replaces the first.
 */
package oracle.dbtools.rest.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource template of a module, as a REST service definition describes it: its URI pattern and
 * its handlers, one per method.
 */
public class RestTemplate {

	public String getComments() {
		return comments;
	}

	/**
	 * The kind of entity tag, or null.
	 */
	public String getEntityTag() {
		return entityTag;
	}

	/**
	 * The query an entity tag is computed by, or null.
	 */
	public String getEntityTagQuery() {
		return entityTagQuery;
	}

	public int getPriority() {
		return priority;
	}

	public Map<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> getResourceHandlers() {
		return resourceHandlers;
	}

	public String getURIPattern() {
		return uriPattern;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setEntityTag(String entityTag) {
		this.entityTag = entityTag;
	}

	public void setEntityTagQuery(String entityTagQuery) {
		this.entityTagQuery = entityTagQuery;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setResourceHandlers(Map<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> resourceHandlers) {
		// Null becomes a new empty LinkedHashMap, so the getter never returns null; a map that is
		// given is kept as it is, so its iteration order is whatever that map keeps.
		this.resourceHandlers = resourceHandlers == null ? new LinkedHashMap<>() : resourceHandlers;
	}

	public void setURIPattern(String uriPattern) {
		this.uriPattern = uriPattern;
	}

	private String comments;
	private String entityTag;
	private String entityTagQuery;
	private int priority;
	private Map<RestResourceHandler.HTTP_METHOD_TYPE, RestResourceHandler> resourceHandlers = new LinkedHashMap<>();
	private String uriPattern;
}
