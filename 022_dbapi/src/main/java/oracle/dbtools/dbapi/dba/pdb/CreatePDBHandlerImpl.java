/*
 * Creates a pluggable database after validating the admin user and password, the file name
 * conversion and both storage sizes from the body. It then checks that the name is free and runs
 * one block that creates the database with its admin and storage clause and opens it.
 */
package oracle.dbtools.dbapi.dba.pdb;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.inject.Inject;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.dba.pdb.utils.PDBVerifierImpl;
import oracle.dbtools.dbapi.util.ParameterValidateHelper;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Creates a pluggable database from the seed, with its administrator, storage limits and file name
 * conversion, and opens it.
 */
@Provides
public class CreatePDBHandlerImpl {

	@Inject
	public CreatePDBHandlerImpl(PDBVerifierImpl verifier) {
		this.verifier = verifier;
	}

	public void handle(Connection conn, String name, JsonNode body) throws SQLException {
		String adminUser = verifier.required(body, "admin_user", DBAPIMessages.AdminUsernameRequired);
		String adminPassword = verifier.required(body, "admin_password", DBAPIMessages.AdminPasswordRequired);
		// Both credentials are validated only after both are known to be present.
		ParameterValidateHelper.validateRestrictNames(adminUser, "admin_user");
		ParameterValidateHelper.validateAdminPwd(adminPassword, "admin_password");
		String fileNameConvert = ClonePDBHandlerImpl.fileNameConvert(verifier, body, "file_name_convert");
		// storage must be a JSON object; a missing field or a scalar is refused.
		JsonNode storage = body.get("storage");
		if (storage == null || !storage.isObject()) {
			throw ParameterValidateHelper.error(DBAPIMessages.StorageRequired, "storage");
		}
		String totalSize = size(storage, "total_size");
		String tempSize = size(storage, "temp_size");
		// Only the absence of the name is checked here; its form is checked by simple_sql_name
		// inside the block.
		verifier.notExists(conn, name);
		// Binds the name, admin user, password, total size, temp size and conversion, in the order
		// of the placeholders in CREATE.
		try (CallableStatement stmt = conn.prepareCall(CREATE)) {
			stmt.setString(1, name);
			stmt.setString(2, adminUser);
			stmt.setString(3, adminPassword);
			stmt.setString(4, totalSize);
			stmt.setString(5, tempSize);
			stmt.setString(6, fileNameConvert);
			stmt.execute();
		}
	}

	private static String size(JsonNode storage, String field) {
		JsonNode size = storage.get(field);
		// Accepts UNLIMITED in any case, or 1 to 12 digits with an optional K, M, G or T. So
		// "500M" and "unlimited" pass, "1.5G" fails, and a JSON number such as 100 passes through
		// asText.
		if (size == null || !size.asText().matches("(?i)UNLIMITED|[0-9]{1,12}[KMGT]?")) {
			throw ParameterValidateHelper.error(DBAPIMessages.InvalidStorage_TotalAndTempSizeRequired, field);
		}
		return size.asText();
	}

	/**
	 * The password is passed through enquote_name with false, so it is quoted without being
	 * upper-cased.
	 */
	private static final String CREATE = "declare\n"
			+ "  name varchar2(128) := dbms_assert.simple_sql_name(?);\n"
			+ "begin\n"
			+ "  execute immediate 'create pluggable database ' || name || ' admin user ' || dbms_assert.simple_sql_name(?)\n"
			+ "    || ' identified by ' || dbms_assert.enquote_name(?, false)\n"
			+ "    || ' storage (maxsize ' || ? || ' max_shared_temp_size ' || ? || ') file_name_convert = ' || ?;\n"
			+ "  execute immediate 'alter pluggable database ' || name || ' open';\n"
			+ "end;";

	private final PDBVerifierImpl verifier;
}
