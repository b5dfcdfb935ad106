/*
 * Reports a missing item as a not-found error. JDBCItemResourceImpl throws it for an empty result
 * set and for a row that the item filter ignores.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.errors.NotFoundException;

/**
 * Raised when the query of an item resource finds no row.
 */
public class JDBCItemDoesNotExistException extends NotFoundException {

	public JDBCItemDoesNotExistException() {
		super();
	}

	private static final long serialVersionUID = 1L;
}
