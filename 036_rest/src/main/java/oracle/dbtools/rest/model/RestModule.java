/*
 * Carries a resource module of a REST service definition as plain fields: its name, comments, URI
 * prefix, publication flag, default page size and templates. The template list starts empty and
 * its setter replaces null with a new empty list, so getTemplates never returns null; a list that
 * is given is kept as the same list.
 */
package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource module, as a REST service definition (such as an OpenAPI document) describes it: its
 * name, base path and templates.
 */
public class RestModule {

	public String getComments() {
		return comments;
	}

	public String getName() {
		return name;
	}

	/**
	 * The default number of items per page, or null.
	 */
	public Long getPaginationSize() {
		return paginationSize;
	}

	public List<RestTemplate> getTemplates() {
		return templates;
	}

	public String getURIPrefix() {
		return uriPrefix;
	}

	public boolean isPublished() {
		return published;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPaginationSize(Long paginationSize) {
		this.paginationSize = paginationSize;
	}

	public void setPublished(boolean published) {
		this.published = published;
	}

	public void setTemplates(List<RestTemplate> templates) {
		this.templates = templates == null ? new ArrayList<>() : templates;
	}

	public void setURIPrefix(String uriPrefix) {
		this.uriPrefix = uriPrefix;
	}

	private String comments;
	private String name;
	/**
	 * Boxed so that it can be null when no page size is given.
	 */
	private Long paginationSize;
	private boolean published;
	private List<RestTemplate> templates = new ArrayList<>();
	private String uriPrefix;
}
