/*
 * Does the provisioning work for a broker through the broker's own connection, exists check and
 * respond. It checks the administrator parameters before any SQL, creates the pluggable database
 * only when it is absent, and then opens it. It also gives the classpath location of the catalog
 * and builds the catalog's tokens from the encoded pool identifier, so the same pool always yields
 * the same service and plan ids.
 */
package oracle.dbtools.dbapi.openservicebroker;

import java.nio.charset.StandardCharsets;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.util.ParameterValidateHelper;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Provisions the service instances of the broker, pluggable databases created from the seed of the
 * container database with the administrator the parameters name, and gives the catalog's location
 * and tokens.
 */
public class OpenServiceBrokerHandler {

	OpenServiceBrokerHandler(Log log, AbstractOpenServiceBroker broker) {
		this.log = log;
		this.broker = broker;
	}

	/**
	 * Creates and opens the pluggable database of the instance: 201 when created, 200 when it
	 * exists already.
	 */
	public void provision(ProvisioningRequest provisioningRequest, HttpServletResponse resp) {
		// The broker's doPut sets the instance id from the path before it calls provision.
		String name = AbstractOpenServiceBroker.databaseName(provisioningRequest.getInstanceId());
		Map<String, Object> parameters = provisioningRequest.getParameters();
		String adminUser = required(parameters, ADMIN_USER, DBAPIMessages.AdminUsernameRequired);
		String adminPassword = required(parameters, ADMIN_PASSWORD, DBAPIMessages.AdminPasswordRequired);
		// Both parameters are checked before the database is touched, so a bad name or password
		// never reaches CREATE.
		ParameterValidateHelper.validateRestrictNames(adminUser, ADMIN_USER);
		ParameterValidateHelper.validateAdminPwd(adminPassword, ADMIN_PASSWORD);
		try {
			// An existing database answers 200 and is left as it is, whatever admin parameters
			// this request carries.
			if (broker.exists(name)) {
				broker.respond(resp, HttpServletResponse.SC_OK, Collections.emptyMap());
				return;
			}
			try (CallableStatement stmt = broker.connection().prepareCall(CREATE)) {
				stmt.setString(1, name);
				stmt.setString(2, adminUser);
				stmt.setString(3, adminPassword);
				stmt.execute();
			}
		} catch (SQLException e) {
			throw new BadRequestException(e, Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
					DBAPIMessages.ERROR_PROCESSING_REQUEST, "Invalid request parameters", new Object[] { e.getMessage() })));
		}
		// Logged and answered 201 only after the statement ran without error.
		log.info("Provisioned the service instance: " + name);
		broker.respond(resp, HttpServletResponse.SC_CREATED, Collections.emptyMap());
	}

	public String staticCatalogPath() {
		return CATALOG;
	}

	/**
	 * The pool, as JSON text, and the ids of its service and plan, which stay the same for the
	 * pool.
	 */
	public Map<String, String> tokens(String encodedPoolIdentifier) {
		String pool = new String(Base64.getUrlDecoder().decode(encodedPoolIdentifier), StandardCharsets.UTF_8);
		Map<String, String> tokens = new LinkedHashMap<>();
		// Backslashes are escaped before quotes, so the backslashes added for quotes are not
		// doubled: a"b becomes a\"b and a\b becomes a\\b.
		tokens.put("pool", pool.replace("\\", "\\\\").replace("\"", "\\\""));
		// Name-based UUIDs from a fixed prefix plus the encoded pool, so one pool gets the same
		// ids on every call, which is what checkServiceAndPlan compares against.
		tokens.put("service_id", UUID.nameUUIDFromBytes(("service:" + encodedPoolIdentifier).getBytes(StandardCharsets.UTF_8)).toString());
		tokens.put("plan_id", UUID.nameUUIDFromBytes(("plan:" + encodedPoolIdentifier).getBytes(StandardCharsets.UTF_8)).toString());
		return tokens;
	}

	private static String required(Map<String, Object> parameters, String name, String messageId) {
		Object value = parameters.get(name);
		// A value that is absent, not a string, or empty fails with the given message id; a
		// number, for example, is refused rather than converted.
		if (!(value instanceof String) || ((String) value).isEmpty()) {
			throw ParameterValidateHelper.error(messageId, name);
		}
		return (String) value;
	}

	private static final String ADMIN_USER = "admin_user";
	private static final String ADMIN_PASSWORD = "admin_password";
	private static final String CATALOG = "oracle/dbtools/dbapi/openservicebroker/catalog.json";
	/**
	 * The name and the admin user must pass simple_sql_name; the password goes through
	 * enquote_name with capitalisation off, which wraps it in double quotes and keeps its case.
	 * The new database is then opened on all instances.
	 */
	private static final String CREATE = "declare\n"
			+ "  name varchar2(128) := dbms_assert.simple_sql_name(?);\n"
			+ "begin\n"
			+ "  execute immediate 'create pluggable database ' || name || ' admin user ' || dbms_assert.simple_sql_name(?)\n"
			+ "    || ' identified by ' || dbms_assert.enquote_name(?, false);\n"
			+ "  execute immediate 'alter pluggable database ' || name || ' open instances = all';\n"
			+ "end;";

	private final Log log;
	private final AbstractOpenServiceBroker broker;
}
