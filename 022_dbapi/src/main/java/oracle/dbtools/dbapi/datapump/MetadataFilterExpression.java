/*
 * Carries one metadata filter expression, read from the JSON property expression. DataPumpServlet
 * binds each one as the value of a metadata_filter call under SCHEMA_EXPR, NAME_EXPR or
 * TABLESPACE_EXPR.
 */
package oracle.dbtools.dbapi.datapump;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A metadata filter of a Data Pump job: the SQL expression the names of the objects (schemas,
 * tablespaces, or objects) must satisfy, for example {@code IN ('HR','OE')} or {@code LIKE 'EMP%'}.
 */
public class MetadataFilterExpression {

	@JsonCreator
	public MetadataFilterExpression(@JsonProperty("expression") String expression) {
		this.expression = expression;
	}

	@JsonProperty("expression")
	public String getExpression() {
		return expression;
	}

	@Override
	public String toString() {
		// Returns the expression itself, which is null when the property was absent.
		return expression;
	}

	private final String expression;
}
