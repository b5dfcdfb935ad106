/*
 * Clones a pluggable database. It validates the body, uses the verifier to check that the source
 * exists and the clone name is free, then runs one PL/SQL block that creates the clone from the
 * source and opens it. fileNameConvert is shared with CreatePDBHandlerImpl.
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
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Clones a pluggable database into a new one, converting the names of its files, and opens the
 * clone. Answers the name of the clone.
 */
@Provides
public class ClonePDBHandlerImpl {

	@Inject
	public ClonePDBHandlerImpl(PDBVerifierImpl verifier) {
		this.verifier = verifier;
	}

	public String handle(Connection conn, String name, JsonNode body) throws SQLException {
		// The clone name must be present and must then pass the verifier's PDB name check, with
		// errors naming the field clone_pdb_name.
		String clone = verifier.pdbName(verifier.required(body, "clone_pdb_name", DBAPIMessages.ClonePDBNameRequired), "clone_pdb_name");
		String fileNameConvert = fileNameConvert(verifier, body, "file_name_convert");
		// The existence checks come after all body checks, so a malformed body is rejected before
		// the connection is used.
		verifier.exists(conn, name);
		verifier.notExists(conn, clone);
		// Binds the clone name, the source name and the conversion text in that order; both names
		// pass dbms_assert.simple_sql_name inside the block.
		try (CallableStatement stmt = conn.prepareCall(CLONE)) {
			stmt.setString(1, clone);
			stmt.setString(2, name);
			stmt.setString(3, fileNameConvert);
			stmt.execute();
		}
		return clone;
	}

	/**
	 * A file name conversion of the body: NONE, or pairs of quoted patterns.
	 */
	static String fileNameConvert(PDBVerifierImpl verifier, JsonNode body, String field) {
		String convert = verifier.required(body, field, DBAPIMessages.FileNameConversionsRequired);
		try {
			// Any BadRequestException from the detailed check is replaced by one
			// FileNameConversionsInvalid error for the field.
			ParameterValidateHelper.validateFileNameConversion(convert, field);
		} catch (BadRequestException e) {
			throw ParameterValidateHelper.error(DBAPIMessages.FileNameConversionsInvalid, field);
		}
		return convert;
	}

	/**
	 * The clone's name is checked once, kept in a variable, and used both to create it and to open
	 * it.
	 */
	private static final String CLONE = "declare\n"
			+ "  name varchar2(128) := dbms_assert.simple_sql_name(?);\n"
			+ "begin\n"
			+ "  execute immediate 'create pluggable database ' || name || ' from ' || dbms_assert.simple_sql_name(?)\n"
			+ "    || ' file_name_convert = ' || ?;\n"
			+ "  execute immediate 'alter pluggable database ' || name || ' open';\n"
			+ "end;";

	private final PDBVerifierImpl verifier;
}
