/*
 * Carries one handler of a REST service definition as plain fields: the HTTP method, its source
 * text and source type, the media types it accepts, comments and parameters. The parameter list
 * starts empty and its setter replaces null with a new empty list, so getParameters never returns
 * null, while the media type list stays null until it is set.
 */
package oracle.dbtools.rest.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A resource handler of a template, as a REST service definition describes it: the method it
 * serves, its source and its parameters.
 */
public class RestResourceHandler {

	/**
	 * The HTTP methods a handler serves.
	 */
	public enum HTTP_METHOD_TYPE {
		GET, POST, PUT, DELETE, PATCH;

		/**
		 * The method's name, as HTTP writes it.
		 */
		public String getType() {
			// HTTP method names are upper case, as the constants are, so the name serves
			// unchanged.
			return name();
		}
	}

	public String getComments() {
		return comments;
	}

	public HTTP_METHOD_TYPE getMethodType() {
		return methodType;
	}

	/**
	 * The media types the handler accepts, or null for any.
	 */
	public List<String> getMimeTypes() {
		return mimeTypes;
	}

	public List<RestHandlerParameter> getParameters() {
		return parameters;
	}

	/**
	 * The handler's source.
	 */
	public String getSQL() {
		return sql;
	}

	/**
	 * The handler source type, such as json/collection, or null when not known.
	 */
	public String getSourceType() {
		return sourceType;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setMethodType(HTTP_METHOD_TYPE methodType) {
		this.methodType = methodType;
	}

	public void setMimeTypes(List<String> mimeTypes) {
		this.mimeTypes = mimeTypes;
	}

	public void setParameters(List<RestHandlerParameter> parameters) {
		this.parameters = parameters == null ? new ArrayList<>() : parameters;
	}

	public void setSQL(String sql) {
		this.sql = sql;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	private String comments;
	private HTTP_METHOD_TYPE methodType;
	/**
	 * Null here means any media type, so this list is not given an empty default.
	 */
	private List<String> mimeTypes;
	private List<RestHandlerParameter> parameters = new ArrayList<>();
	private String sourceType;
	private String sql;
}
