/*
 * Holds the checks the pluggable database handlers run before any change: name syntax, required
 * body fields, and whether a database of the name is present. exists and notExists share one count
 * query on dba_pdbs. exists fails with NotFoundException, and notExists with a bad-request error.
 * It keeps no state, so one instance serves every caller.
 */
package oracle.dbtools.dbapi.dba.pdb.utils;

import com.fasterxml.jackson.databind.JsonNode;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.util.ParameterValidateHelper;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Checks the parameters of the pluggable database requests and the pluggable databases they name,
 * before the statements that carry them out run.
 */
@Provides
public class PDBVerifierImpl {

	@Inject
	public PDBVerifierImpl() {
	}

	/**
	 * The name of a pluggable database, upper cased.
	 *
	 * @throws BadRequestException when there is none, or it is not a simple name
	 */
	public String pdbName(String name, String parameter) {
		if (name == null || name.isEmpty()) {
			throw ParameterValidateHelper.error(DBAPIMessages.PDBNameRequired, parameter);
		}
		// The syntax check runs on the name as given, before it is upper-cased.
		ParameterValidateHelper.validateRestrictNames(name, parameter);
		// Upper-cased because pdbExists compares pdb_name with an exact equality.
		return name.toUpperCase();
	}

	/**
	 * The text of a field of a request body.
	 *
	 * @throws BadRequestException with the message when the body has no such text
	 */
	public String required(JsonNode body, String field, String messageId) {
		JsonNode value = body.get(field);
		// Objects and arrays are rejected; numbers and booleans pass as their text, e.g. 5 gives
		// "5".
		if (value == null || !value.isValueNode() || value.asText().isEmpty()) {
			throw ParameterValidateHelper.error(messageId, field);
		}
		return value.asText();
	}

	/**
	 * @throws NotFoundException when the container has no pluggable database of the name
	 */
	public void exists(Connection conn, String name) throws SQLException {
		if (!pdbExists(conn, name)) {
			throw new NotFoundException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
					DBAPIMessages.NoDatabaseFound, "No database found", new Object[] { name })));
		}
	}

	/**
	 * @throws BadRequestException when the container has a pluggable database of the name
	 */
	public void notExists(Connection conn, String name) throws SQLException {
		if (pdbExists(conn, name)) {
			throw ParameterValidateHelper.error(DBAPIMessages.InvalidParameterAlreadyExists, name);
		}
	}

	private static boolean pdbExists(Connection conn, String name) throws SQLException {
		try (PreparedStatement stmt = conn.prepareStatement("select count(*) from dba_pdbs where pdb_name = ?")) {
			stmt.setString(1, name);
			try (ResultSet rs = stmt.executeQuery()) {
				// A count query always returns one row, so the result rests on the count alone;
				// any match above zero means present.
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}
}
