/*
 * Filters the rows a resource renders. Each row is passed in as a map of column names to values:
 * ignore decides whether the row is shown at all, and the two default methods return null, which
 * leaves columns and links unchanged unless an implementation overrides them.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.util.Map;

import oracle.dbtools.common.hyperlinks.HyperlinkSet;

/**
 * Decides which rows of a result set a resource shows, and may change the columns and links of the
 * items it shows.
 */
public interface ItemFilter {

	/**
	 * The columns to write for an item, or null to write them unchanged.
	 */
	default Map<String, Object> filterColumns(Map<String, Object> item) {
		return null;
	}

	/**
	 * The links to write for an item, or null to write them unchanged.
	 */
	default HyperlinkSet filterLinks(HyperlinkSet links) {
		return null;
	}

	/**
	 * Whether the item, a row as values by column name, is left out.
	 */
	boolean ignore(Map<String, Object> item);
}
