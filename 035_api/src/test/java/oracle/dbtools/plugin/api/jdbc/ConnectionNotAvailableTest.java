/*
 * Checks that JDBCDataSource.wrap picks the unchecked exception from the reason a connection was
 * not available, whichever checked exception carries that reason.
 */
package oracle.dbtools.plugin.api.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConnectionNotAvailableTest {

	@Test
	void reasonDecidesTheUncheckedException() {
		assertTrue(JDBCDataSource.wrap(new SchemaNotAvailableException("hr",
				ConnectionNotAvailableReason.NOT_AUTHORIZED_OR_NOT_FOUND, null)) instanceof IllegalArgumentException);
		assertTrue(JDBCDataSource.wrap(new DatabaseNotAvailableException("host",
				ConnectionNotAvailableReason.SERVER_REJECTED_CONNECTION, null)) instanceof IllegalStateException);
		RuntimeException other = JDBCDataSource.wrap(new SchemaNotAvailableException("hr",
				ConnectionNotAvailableReason.CLIENT_COULD_NOT_ESTABLISH_CONNECTION, null));
		// The class is compared exactly, so this third reason must map to neither of the
		// subclasses checked above.
		assertEquals(RuntimeException.class, other.getClass());
	}
}
