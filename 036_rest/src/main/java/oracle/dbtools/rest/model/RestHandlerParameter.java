package oracle.dbtools.rest.model;

/**
 * A parameter of a resource handler, as a REST service definition describes it.
 */
public class RestHandlerParameter {

	public String getAccessMethod() {
		return accessMethod;
	}

	public String getBindVariable() {
		return bindVariable;
	}

	public String getComments() {
		return comments;
	}

	public String getDataType() {
		return dataType;
	}

	public String getName() {
		return name;
	}

	/**
	 * Where the value comes from (URI, HEADER or RESPONSE), or null when it needs no definition.
	 */
	public String getSourceType() {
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

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	private String accessMethod;
	private String bindVariable;
	private String comments;
	private String dataType;
	private String name;
	private String sourceType;
}
