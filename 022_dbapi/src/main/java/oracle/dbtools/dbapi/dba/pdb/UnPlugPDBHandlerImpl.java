/*
 * Unplugs an existing pluggable database into the XML file that the body names, once the file name
 * is valid and the database is found. The statement is DropPDBHandlerImpl.CLOSE followed by
 * UNPLUG. The first bind is the name that CLOSE takes, and the second is the file.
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
 * Closes a pluggable database and unplugs it into the XML file that then describes it.
 */
@Provides
public class UnPlugPDBHandlerImpl {

	@Inject
	public UnPlugPDBHandlerImpl(PDBVerifierImpl verifier) {
		this.verifier = verifier;
	}

	public void handle(Connection conn, String name, JsonNode body) throws SQLException {
		String xmlFile = verifier.required(body, "xml_file_name", DBAPIMessages.XMLFilenameRequired);
		ParameterValidateHelper.validateXmlFile(xmlFile, "xml_file_name");
		verifier.exists(conn, name);
		// UNPLUG uses the variable name and only ends the block, so CLOSE must come first, opening
		// the block and declaring name.
		try (CallableStatement stmt = conn.prepareCall(DropPDBHandlerImpl.CLOSE + UNPLUG)) {
			stmt.setString(1, name);
			stmt.setString(2, xmlFile);
			stmt.execute();
		}
	}

	/**
	 * The file name is quoted by enquote_literal before it joins the statement.
	 */
	private static final String UNPLUG = "  execute immediate 'alter pluggable database ' || name || ' unplug into ' || dbms_assert.enquote_literal(?);\n"
			+ "end;";

	private final PDBVerifierImpl verifier;
}
