/*
 * Holds a filter in SQL form: a where condition, an order-by list and the bind values, all fixed
 * at construction. filterQuery nests any query as an inline view aliased q_ and appends the
 * condition and ordering, so both apply to that query's output columns. values gives the binds to
 * set when the wrapped text runs.
 */
package oracle.dbtools.query.filtering.impl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A filter as SQL: a condition and an ordering over the rows of a query, and the values its binds
 * take.
 */
public class FilteredSQLQuery {

	FilteredSQLQuery(String condition, String orderBy, Map<String, Object> values) {
		this.condition = condition;
		this.orderBy = orderBy;
		// The values are copied into a LinkedHashMap, so later changes to the caller's map never
		// reach this object, and the binds keep the caller's iteration order.
		this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
	}

	/**
	 * The query wrapped so that it selects only the rows the filter selects, in the order it asks
	 * for.
	 */
	public String filterQuery(String query) {
		StringBuilder sql = new StringBuilder();
		sql.append("select * from (\n").append(query).append("\n) q_");
		// A null or empty condition or ordering is skipped, so with neither set, query "select 1
		// from dual" becomes only the wrapper: select * from ( select 1 from dual ) q_.
		if (condition != null && !condition.isEmpty()) {
			sql.append("\nwhere ").append(condition);
		}
		if (orderBy != null && !orderBy.isEmpty()) {
			sql.append("\norder by ").append(orderBy);
		}
		return sql.toString();
	}

	/**
	 * The values of the binds, by bind name.
	 */
	public Map<String, Object> values() {
		return values;
	}

	@Override
	public String toString() {
		return filterQuery("...") + " " + values;
	}

	private final String condition;
	private final String orderBy;
	private final Map<String, Object> values;
}
