package oracle.dbtools.restsql.response;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * Writes the results of running a script: one item per statement run.
 */
public interface SQLResponseWriter {

	/**
	 * Ends the response.
	 */
	void endResponse() throws IOException;

	/**
	 * Writes the item of a statement that failed.
	 */
	void error(int statementId, String statementType, String statementText, SQLException error) throws IOException;

	/**
	 * Writes the item of a query and its rows: those after the offset, up to the limit (a limit of
	 * zero or less meaning all of them).
	 */
	void query(int statementId, String statementText, ResultSet rs, long offset, long limit)
			throws IOException, SQLException;

	/**
	 * Starts the response.
	 */
	void startResponse() throws IOException;

	/**
	 * Writes the item of a statement that is not a query: the number of rows it changed, and the
	 * values of its outbound binds, by name.
	 */
	void statement(int statementId, String statementType, String statementText, int result,
			Map<String, Object> outBinds) throws IOException, SQLException;
}
