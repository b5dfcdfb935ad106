package oracle.dbtools.query.filtering;

import oracle.dbtools.query.filtering.impl.FilterSyntaxException;
import oracle.dbtools.query.filtering.impl.FilteredSQLQuery;

/**
 * Turns a filter object, as a client gives it in the {@code q} query parameter, into a SQL
 * condition over the rows of a query.
 */
public interface ClauseBuilder {

	/**
	 * The filter over the columns of a query.
	 *
	 * @throws FilterSyntaxException when the filter is not a valid filter object
	 */
	FilteredSQLQuery filterQuery(String filter) throws FilterSyntaxException;

	/**
	 * The filter over the fields of the JSON documents in a column of a query.
	 *
	 * @throws FilterSyntaxException when the filter is not a valid filter object
	 */
	FilteredSQLQuery jsonFilterQuery(String filter, String jsonColumn) throws FilterSyntaxException;
}
