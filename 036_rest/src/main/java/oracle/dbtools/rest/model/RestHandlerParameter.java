/*
 * Carries one handler parameter of a REST service definition as plain fields, set and read through
 * accessors: its name, bind variable, access method, comments, data type and where its value comes
 * from. The nested enums fix the allowed source types and data types, and each enum's getType
 * gives the constant's name.
 */
package oracle.dbtools.rest.model;

/**
 * A parameter of a resource handler, as a REST service definition describes it.
 */
public class RestHandlerParameter {

	/**
	 * Where a parameter's value comes from.
	 */
	public enum SOURCE_TYPE {
		URI, HEADER, RESPONSE;

		public String getType() {
			// The text is the constant's name, so URI gives URI, and renaming a constant changes
			// the text written.
			return name();
		}
	}

	/**
	 * The type of a parameter's value.
	 */
	public enum PARAM_TYPE {
		STRING, INT, DOUBLE, BOOLEAN, LONG, TIMESTAMP, RESULTSET;

		public String getType() {
			return name();
		}
	}

	public String getAccessMethod() {
		return accessMethod;
	}

	public String getBindVariable() {
		return bindVariable;
	}

	public String getComments() {
		return comments;
	}

	public PARAM_TYPE getDataType() {
		return dataType;
	}

	public String getName() {
		return name;
	}

	/**
	 * Where the value comes from (URI, HEADER or RESPONSE), or null when it needs no definition.
	 */
	public SOURCE_TYPE getSourceType() {
		return sourceType;
	}

	public void setAccessMethod(String accessMethod) {
		this.accessMethod = accessMethod;
	}

	public void setBindVariable(String bindVariable) {
		this.bindVariable = bindVariable;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public void setDataType(PARAM_TYPE dataType) {
		this.dataType = dataType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSourceType(SOURCE_TYPE sourceType) {
		this.sourceType = sourceType;
	}

	/**
	 * The access method is free text, and no values are checked here.
	 */
	private String accessMethod;
	private String bindVariable;
	private String comments;
	private PARAM_TYPE dataType;
	private String name;
	private SOURCE_TYPE sourceType;
}
