/*
 * Models one request as a read-only bundle of statements and everything needed to run them. It is
 * created through a Builder whose setters return the builder for chaining. The Builder here has no
 * setter for the statement texts, so an implementing builder must receive them some other way.
 */
package oracle.dbtools.rest.script.model;

import java.util.List;
import java.util.Map;

import oracle.dbtools.rest.script.model.bind.SQLBind;
import oracle.dbtools.rest.script.model.substitution.SQLSubVariable;

/**
 * A request of a script: statements to run, with their binds, substitution variables, paging and
 * response format.
 */
public interface SQLRequest {

	/**
	 * How statements are interpreted.
	 */
	enum EmulateType {
		/**
		 * As SQL, PL/SQL and the commands of the script runner.
		 */
		STANDARD,
		/**
		 * As plain JDBC statements.
		 */
		JDBC,
		/**
		 * As SQL*Plus would.
		 */
		SQLPLUS
	}

	/**
	 * How the binds are applied.
	 */
	enum RequestType {
		/**
		 * Each statement runs once.
		 */
		INDIVIDUAL,
		/**
		 * Statements run once per row of bind values.
		 */
		BATCH
	}

	List<SQLBind> getBinds();

	List<Condition> getConditions();

	EmulateType getEmulateType();

	/**
	 * How results are exported, or null.
	 */
	ExportDetails getExportDetails();

	/**
	 * Whether the maximum number of rows the service returns is ignored.
	 */
	boolean getIgnoreMaxRows();

	/**
	 * The maximum number of rows returned from a query, or null.
	 */
	Long getLimit();

	/**
	 * The number of rows of a query skipped, or null.
	 */
	Long getOffset();

	Map<String, Object> getProperties();

	RequestType getRequestType();

	/**
	 * Never null in SQLRequestImpl, which supplies a default format.
	 */
	ResponseFormat getResponseFormat();

	/**
	 * The system change number queries are run as of, or null.
	 */
	String getSCN();

	/**
	 * The texts of the statements.
	 */
	List<String> getSQLs();

	/**
	 * The substitution variables; SQLRequestImpl has already applied them to the texts that
	 * getSQLs returns.
	 */
	List<SQLSubVariable> getSubVars();

	/**
	 * Builds {@link SQLRequest} instances.
	 */
	interface Builder {

		SQLRequest build();

		Builder setBinds(List<SQLBind> binds);

		Builder setConditions(List<Condition> conditions);

		Builder setEmulateType(EmulateType emulateType);

		Builder setExportDetails(ExportDetails exportDetails);

		Builder setIgnoreMaxRows(boolean ignoreMaxRows);

		/**
		 * Takes any Number, while getLimit returns a Long.
		 */
		Builder setLimit(Number limit);

		Builder setOffset(Number offset);

		/**
		 * Takes the whole property map at once.
		 */
		Builder setProperty(Map<String, Object> properties);

		Builder setRequestType(RequestType requestType);

		Builder setResponseFormat(ResponseFormat responseFormat);

		Builder setSCN(String scn);

		Builder setSubVars(List<SQLSubVariable> subVars);
	}
}
