/*
 * Turns the text of a query into response parameters without running it. positional rewrites each
 * named bind as a JDBC question mark, and getSQLParameters prepares the rewritten text on the
 * injected connection and reads each column's label and JDBC type from the statement's metadata.
 * paramType then maps that JDBC type to a parameter type name. The connection is shared by every
 * call and may be absent, in which case every call yields an empty list.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.stmt.NamedBinds;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;

/**
 * Describes the columns a query returns, as the response parameters of a handler: the query is
 * prepared, not run, and its columns are read from the metadata the database gives.
 */
@Provides
public class SQLParameters {

	@Inject
	public SQLParameters(@Named("ords") @Optional Connection conn) {
		this.conn = conn;
	}

	/**
	 * The columns of the query, in order; none when there is no connection or the text cannot be
	 * described.
	 */
	public List<Parameter> getSQLParameters(String source) {
		// Without a connection or text there is nothing to prepare; the shared empty list returned
		// here cannot be added to.
		if (conn == null || source == null || source.isBlank()) {
			return Collections.emptyList();
		}
		List<Parameter> parameters = new ArrayList<>();
		try (PreparedStatement ps = conn.prepareStatement(positional(source))) {
			ResultSetMetaData metadata = ps.getMetaData();
			// JDBC drivers may return null when they cannot describe the columns before the
			// statement runs, so an empty but mutable list is returned.
			if (metadata == null) {
				return parameters;
			}
			for (int column = 1; column <= metadata.getColumnCount(); column++) {
				Parameter parameter = new Parameter();
				parameter.name = metadata.getColumnLabel(column);
				parameter.bindName = parameter.name;
				parameter.sourceType = "RESPONSE";
				parameter.accessMethod = "OUT";
				parameter.paramType = paramType(metadata.getColumnType(column));
				// Order counts from zero while JDBC columns count from one, so the third column
				// gets order 2.
				parameter.order = column - 1;
				parameters.add(parameter);
			}
		} catch (SQLException e) {
			// A failure at any column drops the columns already read, so callers see all of the
			// columns or none of them.
			return Collections.emptyList();
		}
		return parameters;
	}

	/**
	 * The text with each named bind replaced by a positional one, as JDBC takes it.
	 */
	private static String positional(String source) {
		StringBuilder text = new StringBuilder(source.length());
		int from = 0;
		// For select * from t where id = :id the one occurrence spans :id, giving select * from t
		// where id = ?; the copying needs the occurrences in text order and not overlapping.
		for (NamedBinds.Occurrence bind : new NamedBinds(source).occurrences()) {
			text.append(source, from, bind.start()).append('?');
			from = bind.end();
		}
		return text.append(source.substring(from)).toString();
	}

	/**
	 * Types not listed here, such as character and large object types, become STRING.
	 */
	private static String paramType(int sqlType) {
		switch (sqlType) {
		case java.sql.Types.INTEGER:
		case java.sql.Types.SMALLINT:
		case java.sql.Types.TINYINT:
			return "INT";
		case java.sql.Types.BIGINT:
			return "LONG";
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
		case java.sql.Types.DOUBLE:
		case java.sql.Types.FLOAT:
		case java.sql.Types.REAL:
			return "DOUBLE";
		case java.sql.Types.BOOLEAN:
		case java.sql.Types.BIT:
			return "BOOLEAN";
		case java.sql.Types.DATE:
		case java.sql.Types.TIMESTAMP:
		case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
			return "TIMESTAMP";
		case java.sql.Types.REF_CURSOR:
			return "RESULTSET";
		default:
			return "STRING";
		}
	}

	private final Connection conn;
}
