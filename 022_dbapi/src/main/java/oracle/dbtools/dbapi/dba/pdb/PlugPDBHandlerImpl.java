/*
 * Plugs a pluggable database in from its XML description and opens it. It first checks the file
 * name and copy action and makes sure that no database of the name exists yet. handle builds the
 * source_file_name_convert clause through ClonePDBHandlerImpl.fileNameConvert, or uses NONE when
 * the body has none. It then binds name, file, conversion and copy action into one PL/SQL block
 * run on the caller's connection.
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
 * Plugs a pluggable database in from the XML file that describes it: copying, moving or using its
 * files where they are, and opens it.
 */
@Provides
public class PlugPDBHandlerImpl {

	@Inject
	public PlugPDBHandlerImpl(PDBVerifierImpl verifier) {
		this.verifier = verifier;
	}

	public void handle(Connection conn, String name, JsonNode body) throws SQLException {
		String xmlFile = verifier.required(body, "xml_file_name", DBAPIMessages.XMLFilenameRequired);
		ParameterValidateHelper.validateXmlFile(xmlFile, "xml_file_name");
		String copyAction = verifier.required(body, "copy_action", DBAPIMessages.CopyActionRequired);
		ParameterValidateHelper.validateCopyAction(copyAction, "copy_action");
		String sourceConvert = body.hasNonNull("source_file_name_convert")
				? ClonePDBHandlerImpl.fileNameConvert(verifier, body, "source_file_name_convert") : "NONE";
		// Checked before the statement runs, so a name clash answers as a bad request rather than
		// a database error.
		verifier.notExists(conn, name);
		try (CallableStatement stmt = conn.prepareCall(PLUG)) {
			stmt.setString(1, name);
			stmt.setString(2, xmlFile);
			stmt.setString(3, sourceConvert);
			// The copy action goes last, after the conversion clause, as the final part of the
			// create statement.
			stmt.setString(4, copyAction.toUpperCase());
			stmt.execute();
		}
	}

	/**
	 * The name passes simple_sql_name once and is reused by both statements, and the file name is
	 * quoted by enquote_literal; an error in the create ends the block, so the open runs only
	 * after a successful create.
	 */
	private static final String PLUG = "declare\n"
			+ "  name varchar2(128) := dbms_assert.simple_sql_name(?);\n"
			+ "begin\n"
			+ "  execute immediate 'create pluggable database ' || name || ' using ' || dbms_assert.enquote_literal(?)\n"
			+ "    || ' source_file_name_convert = ' || ? || ' ' || ?;\n"
			+ "  execute immediate 'alter pluggable database ' || name || ' open';\n"
			+ "end;";

	private final PDBVerifierImpl verifier;
}
