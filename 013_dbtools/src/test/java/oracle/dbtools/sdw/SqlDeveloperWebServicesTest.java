/*
 * Runs the SQL workshop module in a test server over a fresh temporary configuration for each
 * test. start() writes the global and pool settings, creates a file user with a role and starts
 * the server; stop() stops it and drops the emulated database, so tests share no tables. Tests
 * create the dictionary tables they need through sql() and call the endpoints with send(), which
 * signs in as the test user unless another user, or null, is given.
 */
package oracle.dbtools.sdw;

import static oracle.dbtools.http.entrypoint.TestServers.basic;
import static oracle.dbtools.http.entrypoint.TestServers.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.common.credentials.FileCredentialsStore;
import oracle.dbtools.common.jdbc.ora.emulator.OracleEmulator;
import oracle.dbtools.http.entrypoint.TestServers;

/**
 * The SQL workshop's services through the servlet chain, registered by SqlDeveloperWebModule,
 * under the default pool (mapped at the context root) on the emulator, which sets feature.sdw, as a
 * file user with the SQL Developer role. The dictionary views the services read are tables the test
 * makes in the pool's schema.
 */
class SqlDeveloperWebServicesTest {

	/**
	 * Name of the emulated database: it builds the JDBC URL both in the pool settings and in
	 * sql(), and it is dropped after each test.
	 */
	private static final String DB = "SDWPDB";

	/**
	 * JUnit supplies a new directory for each test, so settings and credentials never carry over
	 * between tests.
	 */
	@TempDir
	Path config;

	private Server server;

	@BeforeEach
	void start() throws Exception {
		write(config.resolve("global/settings.xml"));
		// Settings are written as name and value pairs; feature.sdw is true here, and the sign-out
		// value set here is the one the sso service must echo.
		write(config.resolve("databases/default/pool.xml"), "db.connectionType", "emulator", "db.customURL", "jdbc:emulator:" + DB,
				"db.username", "HR", "feature.sdw", "true", "security.sso.sign.out", "https://sso.example/out");
		// The role given here is the one whoami reports under roles.
		FileCredentialsStore.realm("test", config.resolve("global/credentials")).createUser("dev", "secret".toCharArray(), "SQL Developer");
		server = TestServers.start(config, new SqlDeveloperWebModule());
	}

	@AfterEach
	void stop() throws Exception {
		server.stop();
		// Dropping the database after the server stops discards every table the test created.
		OracleEmulator.drop(DB);
	}

	@Test
	void servicesThatNeedNoConnectionAreEnabledByThePoolsSetting() throws Exception {
		// The sso service answers with the configured sign-out value under sign_out.
		assertEquals("{\"sign_out\":\"https://sso.example/out\"}", send("GET", "/_sdw/_services/sso/", null, null).body());
		// The formatter is checked only for having upper-cased the leading keyword.
		assertTrue(send("POST", "/_sdw/_services/formatter/", "application/sql", "select a from t").body().startsWith("SELECT"));
		assertTrue(send("GET", "/_sdw/visualization/", null, null).body().contains("Data visualization"));
	}

	@Test
	void theStatementAtTheCursorEndsWhereItsLastTokenEndsOnItsLine() throws Exception {
		String body = send("POST", "/_sdw/_services/statements/", "application/json",
				"{\"statementText\":\"select x\\n  from t\\n-- c\",\"cursorPosition\":{\"line\":0,\"character\":3}}").body();
		assertTrue(body.contains("\"statementRange\":{\"start\":{\"line\":0,\"character\":0},\"end\":{\"line\":1,\"character\":8}}"), body);
	}

	@Test
	void anAcceptOfAVariableNamedLikeAShortWordOfATypeKeepsTheDefaultType() throws Exception {
		// The variable d must come back with the default CHAR type.
		String body = send("POST", "/_sdw/_services/statements/", "application/json",
				"{\"statementText\":\"accept d\",\"cursorPosition\":{\"line\":0,\"character\":3}}").body();
		assertTrue(body.contains("\"substitutions\":[{\"name\":\"d\",\"dataType\":\"CHAR\""), body);
	}

	@Test
	void whoAmIGivesTheSignedInUserAndTheDatabaseUserAndNoOneWithoutSigningIn() throws Exception {
		String body = send("GET", "/_sdw/_services/whoami/", null, null).body();
		// Both database_user and schema_name come from db.username in the pool settings.
		assertEquals("{\"user\":\"dev\",\"roles\":[\"SQL Developer\"],\"session\":{\"database_user\":\"HR\",\"schema_name\":\"HR\"}}", body);
		// The five-argument send with a null user sends no credentials, so the service must answer
		// 401.
		assertEquals(401, send("GET", "/_sdw/_services/whoami/", null, null, null).statusCode());
	}

	@Test
	void insightCompletesTheColumnsOfAnAliasedTableAndABadBodyIsRefused() throws Exception {
		// ALL_TAB_COLUMNS is an ordinary table here. EMP's columns are inserted out of COLUMN_ID
		// order and a DEPT row is added, so the expected reply checks both the ordering by
		// COLUMN_ID and the filtering to the aliased table.
		sql("CREATE TABLE ALL_TAB_COLUMNS (OWNER VARCHAR(128), TABLE_NAME VARCHAR(128), COLUMN_NAME VARCHAR(128), DATA_TYPE VARCHAR(128), COLUMN_ID INT)",
				"INSERT INTO ALL_TAB_COLUMNS VALUES ('HR', 'EMP', 'ENAME', 'VARCHAR2', 2), ('HR', 'EMP', 'EMPNO', 'NUMBER', 1), "
						+ "('HR', 'DEPT', 'DNAME', 'VARCHAR2', 1)");
		// Character 10 falls just after e.e, so completion works on the alias e, which the FROM
		// clause ties to EMP.
		HttpResponse<String> insight = send("POST", "/_sdw/_services/insight/", "application/json",
				"{\"statementText\":\"select e.e from emp e\",\"cursorPosition\":{\"line\":0,\"character\":10}}");
		assertEquals("{\"items\":[{\"name\":\"EMPNO\",\"type\":\"NUMBER\"},{\"name\":\"ENAME\",\"type\":\"VARCHAR2\"}]}", insight.body());

		// The body names statement instead of statementText, so the required-parameter check
		// refuses it with 400 and a message naming statementText.
		HttpResponse<String> refused = send("POST", "/_sdw/_services/plantable/", "application/json", "{\"statement\":\"select 1\"}");
		assertEquals(400, refused.statusCode());
		assertTrue(refused.body().contains("The request body must give a value for statementText."), refused.body());
	}

	@Test
	void theModelerListsACollectionOfASchemaAndItsTasksAreListedAnsweredAndDeleted() throws Exception {
		// Only the TABLE row may be listed; the INDEX row checks the filtering by object type. The
		// NULL timestamps check that null dates are written as JSON null under lower-cased labels.
		sql("CREATE TABLE ALL_OBJECTS (OWNER VARCHAR(128), OBJECT_NAME VARCHAR(128), OBJECT_TYPE VARCHAR(23), STATUS VARCHAR(7), "
				+ "CREATED TIMESTAMP, LAST_DDL_TIME TIMESTAMP)",
				"INSERT INTO ALL_OBJECTS VALUES ('HR', 'EMP', 'TABLE', 'VALID', NULL, NULL), "
						+ "('HR', 'EMP_PK', 'INDEX', 'VALID', NULL, NULL)");
		assertEquals("{\"items\":[{\"name\":\"EMP\",\"status\":\"VALID\",\"created\":null,\"last_ddl_time\":null}]}",
				send("GET", "/_sdw/modeler/metadata/schemas/HR/table", null, null).body());
		sql("CREATE TABLE OSDDMW_TASKS (TASKID VARCHAR(70) NOT NULL PRIMARY KEY, STATUS VARCHAR(30), DESCRIPTION VARCHAR(200), "
				+ "CONTENTTYPE VARCHAR(100), STARTTIME TIMESTAMP, ENDTIME TIMESTAMP, CURRENTPROCESSING VARCHAR(100), "
				+ "CURRENTPROCESSINGTIME TIMESTAMP, PROCESSEDOBJECTS INT, ALLOBJECTS INT, SESSIONID VARCHAR(100), RESULT BLOB)",
				"INSERT INTO OSDDMW_TASKS (TASKID, STATUS, DESCRIPTION, CONTENTTYPE, PROCESSEDOBJECTS, ALLOBJECTS, RESULT) "
						+ "VALUES ('t1', 'Completed', 'DDL of HR', 'text/plain', 2, 2, CAST(X'435245415445' AS BLOB))");
		// The task list must link each task to its result with delete=y.
		String list = send("GET", "/_sdw/modeler/metadata/tasks/", null, null).body();
		assertTrue(list.contains("\"taskID\":\"t1\"") && list.contains("/_sdw/modeler/metadata/tasks/result/t1?delete=y"), list);
		assertEquals("CREATE", send("GET", "/_sdw/modeler/metadata/tasks/result/t1", null, null).body());
		// A DELETE on the result removes the task, so asking for the task afterwards gives 404.
		assertEquals(200, send("DELETE", "/_sdw/modeler/metadata/tasks/result/t1", null, null).statusCode());
		assertEquals(404, send("GET", "/_sdw/modeler/metadata/tasks/t1", null, null).statusCode());
	}

	@Test
	void aDiagramOfTheDesignOfASchemasTablesGivesTheirDDL() throws Exception {
		// DEPT with a named primary key and EMP with a foreign key using ON DELETE CASCADE give
		// the diagram a relation to render as DDL.
		sql("CREATE TABLE DEPT (DEPTNO INT NOT NULL CONSTRAINT DEPT_PK PRIMARY KEY)",
				"CREATE TABLE EMP (EMPNO INT NOT NULL, DEPTNO INT CONSTRAINT EMP_DEPT_FK REFERENCES DEPT ON DELETE CASCADE)");
		assertTrue(send("GET", "/_sdw/modeler/diagrams/HR/", null, null).body().contains("{\"id\":\"HR\",\"name\":\"HR\""));
		// The expected DDL qualifies names with the schema, writes INT as INTEGER and puts each
		// table's constraints in a separate ALTER TABLE after it. It keeps NOT NULL on EMPNO but
		// not on DEPTNO.
		assertEquals("CREATE TABLE HR.DEPT (\n    DEPTNO INTEGER\n);\n\nALTER TABLE HR.DEPT\n    ADD CONSTRAINT DEPT_PK PRIMARY KEY (DEPTNO);\n\n"
				+ "CREATE TABLE HR.EMP (\n    EMPNO INTEGER NOT NULL,\n    DEPTNO INTEGER\n);\n\nALTER TABLE HR.EMP\n    ADD CONSTRAINT EMP_DEPT_FK "
				+ "FOREIGN KEY (DEPTNO)\n    REFERENCES HR.DEPT (DEPTNO) ON DELETE CASCADE;\n\n", send("GET", "/_sdw/modeler/diagrams/HR/HR/ddl", null, null).body());
	}

	@Test
	void aSchedulerJobAsTheDictionaryDescribesItBecomesTheBlockThatCreatesIt() throws Exception {
		// The comments value holds an encoded apostrophe that must come out as a doubled quote
		// inside the SQL literal. job_priority becomes a separate SET_ATTRIBUTE call, and state
		// does not appear in the output.
		String ddl = send("POST", "/_sdw/_services/scheduling/ddl/job", "application/json", "{\"owner\":\"HR\",\"job_name\":\"NIGHTLY\","
				+ "\"program_owner\":\"HR\",\"program_name\":\"PURGE\",\"repeat_interval\":\"freq=daily\",\"enabled\":\"TRUE\","
				+ "\"comments\":\"HR&apos;s purge\",\"state\":\"SCHEDULED\",\"job_priority\":\"2\"}").body();
		assertEquals("BEGIN\n    DBMS_SCHEDULER.CREATE_JOB(\n        job_name => '\"HR\".\"NIGHTLY\"',\n        program_name => '\"HR\".\"PURGE\"',\n"
				+ "        repeat_interval => 'freq=daily',\n        enabled => TRUE,\n        comments => 'HR''s purge');\n"
				+ "    DBMS_SCHEDULER.SET_ATTRIBUTE(name => '\"HR\".\"NIGHTLY\"', attribute => 'job_priority', value => 2);\nEND;\n/\n", ddl);
	}

	private static void sql(String... statements) throws Exception {
		// Connects straight to the emulated database as HR, outside the server, so the tables land
		// in the pool's schema.
		try (Connection conn = OracleEmulator.container("jdbc:emulator:" + DB).connect("HR"); Statement stmt = conn.createStatement()) {
			for (String statement : statements) {
				stmt.execute(statement);
			}
		}
	}

	private HttpResponse<String> send(String method, String path, String type, String body) throws Exception {
		return send(method, path, type, body, "dev:secret");
	}

	private HttpResponse<String> send(String method, String path, String type, String body, String user) throws Exception {
		// Requests go to the server's own port on loopback under /api; a null user passes null as
		// the Authorization value.
		return TestServers.send(method, "http://127.0.0.1:" + server.getURI().getPort() + "/api" + path, body, "Authorization",
				user == null ? null : basic(user), "Content-Type", type);
	}
}
