/*
 * Creates two metadata tables in an emulated Oracle database. It inserts one service row with a
 * full handler and one whose handler columns are all null, then checks that the loader returns
 * only the complete one.
 */
package oracle.dbtools.url.mapping.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.metadata.MetadataLoader.Service;

/**
 * The published services that the metadata views of the emulated database list.
 */
class DbMetadataLoaderTest {

	@Test
	void aServiceRowWithoutAMethodIsSkippedAndTheOthersLoad() throws Exception {
		// Connects as ORDS_PUBLIC_USER to the emulator container named by the URL;
		// try-with-resources closes the statement and connection after the checks.
		try (Connection conn = OracleEmulator.container("jdbc:emulator:DBMETADATALOADER").connect("ORDS_PUBLIC_USER"); Statement stmt = conn.createStatement()) {
			stmt.execute("create table ords_metadata.user_ords_services (module_id integer, name varchar(128), base_path varchar(255),"
					+ " status varchar(30), template_id integer, pattern varchar(600), priority integer, handler_id integer, method varchar(10),"
					+ " source_type varchar(255), items_per_page integer, source varchar(4000), pre_hook varchar(255), privilege_name varchar(255))");
			// This table is created but holds no rows.
			stmt.execute("create table ords_metadata.user_ords_enabled_objects (id integer, type varchar(30))");
			stmt.execute("insert into ords_metadata.user_ords_services values"
					+ " (10, 'demo', '/demo/', 'PUBLISHED', 100, 'emp/', 0, 1000, 'GET', 'json/collection', 25, 'select * from emp', null, null),"
					+ " (10, 'demo', '/demo/', 'PUBLISHED', 101, 'dept/', 0, null, null, null, null, null, null, null)");
			// The loader reads from this connection; the last two arguments are null.
			List<Service> services = new DbMetadataLoader(Log.get(DbMetadataLoaderTest.class), conn, null, null).getServices();
			assertEquals(1, services.size());
			assertEquals("emp/", services.get(0).pattern());
		}
	}
}
