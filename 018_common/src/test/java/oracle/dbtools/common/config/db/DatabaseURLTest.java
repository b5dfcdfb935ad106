/*
 * Tests how JDBC URLs are built from configuration settings. Each test passes setting names and
 * values to a helper, which builds a ConfigurationMap, hands it to DatabaseURL.from and returns
 * the URL text. The cases cover host, port and service; SID; the defaults; TNS with and without a
 * folder; a custom URL; the emulator; and an unknown type, which is refused.
 */
package oracle.dbtools.common.config.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import oracle.dbtools.conf.ConfigurationMap;

class DatabaseURLTest {

	@Test
	void eachConnectionTypeBuildsItsUrl() {
		assertEquals("jdbc:oracle:thin:@//db.example.com:1522/hrpdb",
				url("db.hostname", "db.example.com", "db.port", "1522", "db.servicename", "hrpdb"));
		assertEquals("jdbc:oracle:thin:@localhost:1521:ORCL", url("db.sid", "ORCL"));
		// With no settings at all, the expected URL shows the defaults: host localhost, port 1521
		// and service orcl.
		assertEquals("jdbc:oracle:thin:@//localhost:1521/orcl", url());
		assertEquals("jdbc:oracle:thin:@db1?TNS_ADMIN=/etc/tns",
				url("db.connectionType", "tns", "db.tnsDirectory", "/etc/tns", "db.tnsAliasName", "db1"));
		assertEquals("jdbc:derby:memory:hr", url("db.connectionType", "customurl", "db.customURL", "jdbc:derby:memory:hr"));
		assertEquals("jdbc:emulator:ORCL11G", url("db.connectionType", "emulator"));
	}

	@Test
	void tnsConnectionWithoutDirectoryBuildsItsUrl() {
		assertEquals("jdbc:oracle:thin:@db1", url("db.connectionType", "tns", "db.tnsAliasName", "db1"));
	}

	@Test
	void unknownConnectionTypeIsRefused() {
		// An unrecognised connection type must raise IllegalArgumentException rather than fall
		// back to some default URL.
		assertThrows(IllegalArgumentException.class, () -> url("db.connectionType", "carrier-pigeon"));
	}

	/**
	 * Arguments alternate name, value, name, value; for example ("db.sid", "ORCL") sets db.sid to
	 * ORCL.
	 */
	private static String url(String... settings) {
		return DatabaseURL.from(ConfigurationMap.from(settings)).url();
	}
}
