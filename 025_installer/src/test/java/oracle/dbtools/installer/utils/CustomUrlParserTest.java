/*
 * Checks that CustomUrlParser reads host, port, and service name or SID from the three JDBC thin
 * URL forms, and leaves any part it cannot find null.
 */
package oracle.dbtools.installer.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class CustomUrlParserTest {

	@Test
	void readsHostPortAndServiceOrSidOfEachUrlForm() {
		// In the //host:port/service form, the text after the slash is the service name, the SID
		// stays null, and the port comes back as the string "1522".
		CustomUrlParser service = new CustomUrlParser("jdbc:oracle:thin:@//db.example.com:1522/orclpdb");
		assertEquals("db.example.com", service.getHostname());
		assertEquals("1522", service.getPort());
		assertEquals("orclpdb", service.getServicename());
		assertNull(service.getSid());

		// In the host:port:SID form, the last part is the SID and the service name stays null.
		CustomUrlParser sid = new CustomUrlParser("jdbc:oracle:thin:@db:1521:ORCL");
		assertEquals("db", sid.getHostname());
		assertEquals("ORCL", sid.getSid());
		assertNull(sid.getServicename());

		// In the descriptor form, the values come from the HOST, PORT and SERVICE_NAME clauses.
		CustomUrlParser descriptor = new CustomUrlParser(
				"jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=h1)(PORT=1600))(CONNECT_DATA=(SERVICE_NAME=svc)))");
		assertEquals("h1", descriptor.getHostname());
		assertEquals("1600", descriptor.getPort());
		assertEquals("svc", descriptor.getServicename());
	}

	@Test
	void leavesUnknownPartsNull() {
		// A URL with nothing after the @ yields null for both host and port, not empty strings.
		CustomUrlParser parser = new CustomUrlParser("jdbc:oracle:thin:@");
		assertNull(parser.getHostname());
		assertNull(parser.getPort());
	}
}
