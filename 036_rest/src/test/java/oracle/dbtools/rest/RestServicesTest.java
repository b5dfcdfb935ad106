/*
 * Starts a Jetty server for each test through TestServers, against a fresh emulated database whose
 * JDBC URL ends in a counter. start() writes global settings and a default pool into the temp
 * config folder and creates a file-backed user. Tests then send HTTP requests to the loopback port
 * and check statuses, headers and bodies. ddl() adds the tables and rows the services read, over a
 * second connection to the same database. KnownPARs is always in the module list and stubs the PAR
 * lookup; one test adds EveryPathMapped to replace the metadata loader. The server is stopped
 * after each test.
 */
package oracle.dbtools.rest;

import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.math.BigDecimal;
import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.auth.PARBasedPrincipals;
import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.http.entrypoint.TestServers;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.par.PARMatcher;
import oracle.dbtools.rest.par.PARURIAuthenticator;
import oracle.dbtools.rest.par.cache.PARCache;
import oracle.dbtools.rest.par.state.PAREntity;
import oracle.dbtools.rest.par.state.PARStateDecoder;
import oracle.dbtools.rest.resource.cache.SchemaCaches;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;
import oracle.dbtools.url.mapping.metadata.DbMetadataLoader;
import oracle.dbtools.url.mapping.metadata.MetadataLoader;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;

/**
 * REST services through the real chain, on an emulated database: resource modules and their
 * catalogs, REST-enabled SQL, pre-authenticated requests, GraphiQL, the pre-dispatch filter and
 * the plugin API descriptions.
 */
class RestServicesTest {

	/**
	 * start() increments this so each test gets its own database name; ddl() reads it with get(),
	 * so it must run after start() to reach the same database.
	 */
	private static final AtomicInteger DATABASES = new AtomicInteger();

	@TempDir
	Path config;

	private Server server;

	/**
	 * Mutable so a test can add modules before start(); KnownPARs is always present.
	 */
	private final List<Class<?>> modules = new ArrayList<>(List.of(KnownPARs.class));

	@AfterEach
	void stop() throws Exception {
		// Null when a test fails before start() assigns the server.
		if (server != null) {
			server.stop();
		}
	}

	@Test
	void aScriptGivesOneItemPerStatementTypedByWhatItGives() throws Exception {
		start(new Properties());
		String items = sql("values 1;\nselect banner from \"v$version\";\nselect * from nope").body();
		// Splitting on the key gives one more part than there are occurrences, so three statements
		// yield four parts.
		assertEquals(3, items.split("\"statementId\"").length - 1);
		assertTrue(items.contains("\"statementType\":\"query\",\"statementText\":\"values 1\",\"resultSet\""));
		assertTrue(items.contains("\"count\":1"));
		// The statement on a missing table is still reported as an item, carrying an errorCode
		// instead of a result.
		assertTrue(items.contains("\"statementText\":\"select * from nope\",\"errorCode\""));
	}

	@Test
	void modulesAreDispatchedAndListedByTheCatalogs() throws Exception {
		start(new Properties());
		// Two published modules: demo, with GET emp/ under /demo/ as a JSON collection, and hr,
		// with GET ping under hr as a JSON item.
		ddl("create table ords_metadata.user_ords_services (module_id int, name varchar(30), base_path varchar(30), "
				+ "status varchar(30), template_id int, pattern varchar(30), priority int, handler_id int, method varchar(9), "
				+ "source_type varchar(30), items_per_page int, source clob, pre_hook varchar(30), privilege_name varchar(30))",
				"create table ords_metadata.user_ords_enabled_objects (id int, type varchar(30))",
				"insert into ords_metadata.user_ords_services values (1, 'demo', '/demo/', 'PUBLISHED', 1, 'emp/', 0, 1, "
				+ "'GET', 'json/collection', 25, 'select * from emp', null, null), (2, 'hr', 'hr', 'PUBLISHED', 2, 'ping', 0, 2, "
				+ "'GET', 'json/item', 25, 'values 1', null, null)",
				"create function replace(s varchar(999), a varchar(999), b varchar(999)) returns varchar(999) parameter style java "
				+ "no sql language java external name 'org.apache.commons.lang3.StringUtils.replace'");
		// emp/ defines only GET, so a POST is answered 405.
		assertEquals(405, send("POST", "/api/demo/emp/", null, null).statusCode());
		assertTrue(send("GET", "/api/open-api-catalog/", null, null).body().contains("\"count\":2"));
		String entry = send("GET", "/api/metadata-catalog/demo/emp/", null, null).body();
		assertTrue(entry.contains("\"base_path\":\"/demo/\"") && !entry.contains("describedby"));
		// The entry ends with a link back to the catalog root on the server's own port.
		assertTrue(entry.endsWith(":" + server.getURI().getPort() + "/api/metadata-catalog/\"}]}"));
	}

	@Test
	void anObjectsLargeCatalogEntryIsAnsweredAsJSON() throws Exception {
		start(new Properties());
		// 1001 rows: one VARCHAR2 column with a non-ASCII name, then 1000 NUMBER columns with long
		// names, so the catalog entry for EMP is large.
		StringBuilder columns = new StringBuilder("insert into user_tab_columns values ('EMP', 'NAMÉ', 'VARCHAR2', 0)");
		for (int i = 1; i <= 1000; i++) {
			columns.append(", ('EMP', 'COLUMN_NUMBER_").append(i).append("_OF_A_TABLE_WITH_MANY_COLUMNS', 'NUMBER', ").append(i).append(')');
		}
		ddl("create table ords_metadata.user_ords_services (module_id int, name varchar(30), base_path varchar(30), "
				+ "status varchar(30), template_id int, pattern varchar(30), priority int, handler_id int, method varchar(9), "
				+ "source_type varchar(30), items_per_page int, source clob, pre_hook varchar(30), privilege_name varchar(30))",
				"create table ords_metadata.user_ords_enabled_objects (id int, type varchar(30), parsing_object varchar(30))",
				"insert into ords_metadata.user_ords_services values (1, 'emp', '/employees/', 'PUBLISHED', 1, '', 0, 1, "
				+ "'GET', 'object/collection', 25, 'EMP', null, null)",
				"insert into ords_metadata.user_ords_enabled_objects values (1, 'TABLE', 'EMP')",
				"create table user_tab_columns (table_name varchar(30), column_name varchar(60), data_type varchar(30), column_id int)",
				"create table user_cons_columns (table_name varchar(30), column_name varchar(60), constraint_name varchar(30))",
				"create table user_constraints (constraint_name varchar(30), constraint_type varchar(1))", columns.toString(),
				"create function replace(s varchar(999), a varchar(999), b varchar(999)) returns varchar(999) parameter style java "
				+ "no sql language java external name 'org.apache.commons.lang3.StringUtils.replace'");
		HttpResponse<String> entry = send("GET", "/api/metadata-catalog/employees/", null, null);
		assertTrue(entry.headers().firstValue("Content-Type").orElse("").startsWith("application/json"));
		// The column name is lowercased and its accented character is kept.
		assertTrue(entry.body().contains("{\"name\":\"namé\",\"type\":\"VARCHAR2\"}"));
	}

	@Test
	void aModulesOpenAPIDescriptionIsGeneratedUpToTheModuleQuery() throws Exception {
		start(new Properties());
		// The generator's module query reads the parameters with cursor(), which the emulated database cannot run
		assertEquals(500, send("GET", "/api/open-api-catalog/demo/", null, null).statusCode());
	}

	@Test
	void aPreAuthenticatedRequestNeedsNoLoginAndAWrongTokenIsRefused() throws Exception {
		start(new Properties(), "security.par.enabled", "true");
		// Token "good" resolves through KnownPARs to a PAR for POST _/sql, so the script runs
		// without credentials and returns its single value.
		assertTrue(send("POST", "/api/_/par/good/_/sql", "application/sql", "values 7").body().contains("{\"1\":7}"));
		// For any other token getPAR returns null, and the request is refused with 401.
		assertEquals(401, send("POST", "/api/_/par/wrong/_/sql", "application/sql", "values 7").statusCode());
	}

	@Test
	void graphiqlIsAnsweredByItsServlet() throws Exception {
		start(new Properties());
		assertTrue(send("GET", "/api/_/graphiql/", null, null).body().contains("GraalVM"));
	}

	@Test
	void thePreDispatchFilterLooksUpItsTasks() throws Exception {
		Properties global = new Properties();
		global.setProperty("feature.predispatchTasks", "true");
		start(global);
		HttpResponse<String> response = send("GET", "/api/metadata-catalog/", null, null);
		// The filter's lookup fails on the emulated database; the 500 body names the table it
		// queried.
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("USER_ORDS_PREDISPATCH_TASKS"));
	}

	@Test
	void thePluginAPIDescriptionsListTheirVersions() throws Exception {
		Properties global = new Properties();
		global.setProperty("database.api.enabled", "true");
		start(global);
		assertTrue(send("GET", "/api/_/db-api/", null, null).body().contains("\"version\":\"latest\""));
	}

	@Test
	void theLastDeprecatedVersionLinksToTheActiveOne() throws Exception {
		Properties global = new Properties();
		global.setProperty("database.api.enabled", "true");
		start(global);
		String versions = send("GET", "/api/_/db-api/", null, null, "Basic ZGV2OmRldi1zZWNyZXQ=").body();
		// The successor link points at 25.4.0 on the same host and port as the request.
		assertTrue(versions.contains("{\"rel\":\"successor-version\",\"href\":\"http://127.0.0.1:" + server.getURI().getPort()
				+ "/api/_/db-api/25.4.0/\"}"), versions);
	}

	@Test
	void aRequestWithDatabaseCredentialsIsAnswered() throws Exception {
		Properties global = new Properties();
		global.setProperty("database.api.enabled", "true");
		start(global, "jdbc.auth.enabled", "true", "db.username", "ORDS_PUBLIC_USER");
		// Maps the HR schema to the URL pattern hr, so /api/hr/ resolves to a schema for the
		// credentials checked in the next request.
		ddl("create table ords_metadata.ords_schemas (parsing_schema varchar(30), type varchar(9), pattern varchar(30), status varchar(9))",
				"insert into ords_metadata.ords_schemas values ('HR', 'ORDS', 'hr', 'ENABLED')");
		// Sent with Basic credentials, which jdbc.auth.enabled lets the pool check against the
		// database.
		assertEquals(200, send("GET", "/api/hr/_/db-api/", null, null, "Basic SFI6c2VjcmV0").statusCode());
	}

	@Test
	void aPathThatTheDatabaseMapsToAPrivilegeIsProtectedButABuiltInResourceIsNot() throws Exception {
		// Added before start() so the server is built with the replacement loader.
		modules.add(EveryPathMapped.class);
		start(new Properties(), "plsql.gateway.mode", "direct", "security.basic.realm", "demo");
		HttpResponse<String> anonymous = send("GET", "/api/hello", null, null);
		// Anonymous requests to a mapped path get a challenge naming the realm set by
		// security.basic.realm.
		assertEquals(401, anonymous.statusCode());
		assertEquals("Basic realm=\"demo\"", anonymous.headers().firstValue("WWW-Authenticate").orElse(null));
		// The file-backed user signs in but lacks the required role, so the answer is 403 rather
		// than 401.
		assertEquals(403, send("GET", "/api/hello", null, null, "Basic ZGV2OmRldi1zZWNyZXQ=").statusCode());
		// Built-in resources are not subject to the database's privilege mapping, even though it
		// matches "*".
		assertEquals(200, send("GET", "/api/_/landing", null, null).statusCode());
		HttpResponse<String> root = send("GET", "/api/", null, null);
		// The root path redirects to the landing page.
		assertEquals(302, root.statusCode());
		assertTrue(root.headers().firstValue("Location").orElse("").endsWith("/api/_/landing"));
		assertEquals(303, send("GET", "/api/sign-out/", null, null).statusCode());
	}

	/**
	 * Defines no services and maps every path to a privilege of a role no user holds,
	 * as the metadata would, whose privilege mappings the emulated database cannot read.
	 */
	@Provides(OrdsMetadataLoader.class)
	public static class EveryPathMapped extends OrdsMetadataLoader {
		@Inject
		public EveryPathMapped(Log log, @Optional @Named("ords") Connection conn) {
			super(log, conn, null, null, null, null);
			this.log = log;
			this.conn = conn;
		}

		@Override
		public MetadataLoader get() {
			return new DbMetadataLoader(log, conn, null, null) {
				@Override
				public List<Service> getServices(String path) {
					return List.of();
				}

				@Override
				public List<PrivilegeMapping> getPrivilegeForPath(String path) {
					// One privilege requiring the role Nobody, with the pattern "*" covering every
					// path.
					return List.of(new PrivilegeMapping(new Privilege("all", null, null, List.of("Nobody")), null, List.of("*")));
				}
			};
		}

		private final Log log;
		private final Connection conn;
	}

	/**
	 * Answers the token "good" with a PAR for POST _/sql, as the metadata's PL/SQL would, which
	 * the emulated database cannot run.
	 */
	@Provides
	public static class KnownPARs extends PARURIAuthenticator {
		@Inject
		public KnownPARs(@Named("ords") Connection conn, @Optional @Named("security.par.enabled") Boolean parEnabled, PARBasedPrincipals principals,
				PARStateDecoder decoder, Log log, SchemaCaches schemas, URLMappingTargetIdentifier schema, PARMatcher matcher, CacheConfigurations caches) {
			super(conn, parEnabled, principals, decoder, log, schemas, schema, matcher);
			// The anonymous subclass answers from the token alone and never touches the
			// connection.
			this.pars = new PARCache(log, caches) {
				@Override
				public PAREntity getPAR(Connection conn, PARStateDecoder decoder, String token) {
					return "good".equals(token) ? decoder.decode("[{\"alias\":\"par\",\"type\":\"handler\",\"prefix\":\"_/\","
							+ "\"pattern\":\"sql\",\"method\":\"POST\"}]", BigDecimal.TEN) : null;
				}
			};
		}

		/**
		 * Overriding this hook hands the stub cache to the authenticator in place of its own.
		 */
		@Override
		protected PARCache getPARCache() {
			return pars;
		}

		private final PARCache pars;
	}

	/**
	 * Runs statements on the pool's emulated database, as its user would through /_/sql.
	 */
	private void ddl(String... statements) throws Exception {
		// Uses the current counter value, so it connects to the database the pool was configured
		// with in the most recent start().
		try (Connection conn = DriverManager.getConnection("jdbc:emulator:REST" + DATABASES.get()); Statement stmt = conn.createStatement()) {
			for (String statement : statements) {
				stmt.execute(statement);
			}
		}
	}

	private HttpResponse<String> sql(String script) throws Exception {
		return send("POST", "/api/_/sql", "application/sql", script, "Basic ZGV2OmRldi1zZWNyZXQ=");
	}

	/**
	 * Only the first authorization value is used; without one the header value passed is null.
	 */
	private HttpResponse<String> send(String method, String path, String type, String body, String... authorization) throws Exception {
		return TestServers.send(method, "http://127.0.0.1:" + server.getURI().getPort() + path, body, "Content-Type", type, "Authorization",
				authorization.length == 0 ? null : authorization[0]);
	}

	/**
	 * pool holds alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException
	 * at pool[i + 1].
	 */
	private void start(Properties global, String... pool) throws Exception {
		Properties settings = new Properties();
		settings.setProperty("db.connectionType", "emulator");
		settings.setProperty("db.customURL", "jdbc:emulator:REST" + DATABASES.incrementAndGet());
		settings.setProperty("restEnabledSql.active", "true");
		for (int i = 0; i < pool.length; i += 2) {
			settings.setProperty(pool[i], pool[i + 1]);
		}
		write(config.resolve("global/settings.xml"), global);
		write(config.resolve("databases/default/pool.xml"), settings);
		// Creates the dev user in the file credentials store under the config folder, with the
		// role SQL Developer, before the server starts.
		FileCredentialsStore.realm("test", config.resolve("global/credentials")).createUser("dev", "dev-secret".toCharArray(), "SQL Developer");
		server = TestServers.start(config, TestServers.module(modules.toArray(new Class<?>[0])));
	}
}
