/*
 * Inserts a byte array into a BLOB column of an in-memory Derby table, reads the row back through
 * ResultSetIterator, and checks that the value it returns still yields the same bytes.
 */
package oracle.dbtools.common.jdbc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Rows copied from a result set, on an in-memory Derby database.
 */
class ResultSetIteratorTest {

	@Test
	void aCachedBlobKeepsItsBytes() throws Exception {
		byte[] image = { (byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, (byte) 0xFF, (byte) 0xD8, 0x00 };
		try (Connection conn = DriverManager.getConnection("jdbc:derby:memory:rows;create=true");
				Statement stmt = conn.createStatement()) {
			stmt.execute("create table images (content blob)");
			try (PreparedStatement insert = conn.prepareStatement("insert into images values (?)")) {
				insert.setBytes(1, image);
				insert.executeUpdate();
			}
			// The row is taken from next() before the read, and column 1 is cast to InputStream,
			// so the bytes must still be readable from the copied row; try-with-resources closes
			// the iterator only after the comparison.
			try (ResultSetIterator rows = new ResultSetIterator("images", stmt.executeQuery("select content from images"), 0, true)) {
				InputStream content = (InputStream) rows.next().get(1);
				assertArrayEquals(image, content.readAllBytes());
			}
		}
	}
}
