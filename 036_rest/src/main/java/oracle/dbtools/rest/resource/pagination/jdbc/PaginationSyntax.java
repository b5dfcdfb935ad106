/*
 * Names the three ways a query can be wrapped to fetch one page, and picks one from the product
 * name a JDBC connection reports, so that the wrapping matches what that database accepts.
 */
package oracle.dbtools.rest.resource.pagination.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;

/**
 * How a query is wrapped to fetch one page of its rows.
 */
public enum PaginationSyntax {
	/**
	 * {@code limit :row_offset, :row_count}, as MySQL reads it.
	 */
	LIMIT,
	/**
	 * {@code limit :row_count offset :row_offset}.
	 */
	LIMIT_WITH_OFFSET,
	/**
	 * A {@code row_number()} column, filtered between the first and last row of the page.
	 */
	ROW_NUMBER_WITH_ORDER;

	/**
	 * The syntax the database of the connection reads: LIMIT for MySQL, LIMIT_WITH_OFFSET for
	 * PostgreSQL, and ROW_NUMBER_WITH_ORDER otherwise, also when there is no connection or its
	 * database cannot be told.
	 */
	public static PaginationSyntax from(Connection conn) {
		if (conn == null) {
			return ROW_NUMBER_WITH_ORDER;
		}
		try {
			String product = conn.getMetaData().getDatabaseProductName();
			// Lower-cased with Locale.ROOT so that the substring tests do not depend on the
			// default locale; a null product name matches neither test and so gets the default.
			String name = product == null ? "" : product.toLowerCase(Locale.ROOT);
			if (name.contains("mysql")) {
				return LIMIT;
			}
			if (name.contains("postgres")) {
				return LIMIT_WITH_OFFSET;
			}
		} catch (SQLException e) {
			// the default below
		}
		return ROW_NUMBER_WITH_ORDER;
	}
}
