/*
 * Runs one ALL_ARGUMENTS query and folds its rows, ordered by owner, package, program, overload
 * and position, into ProgMetadata objects keyed by ProgIdentifier. Each row finds or creates its
 * program, then that overload's SigMetadata, and adds one ArgMetadata to it. Insertion order is
 * kept, so programs and signatures come out in query order.
 */
package oracle.dbtools.raptor.datatypes.metadata;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.BindingMode;

/**
 * Reads stored program metadata from the data dictionary view ALL_ARGUMENTS.
 */
public final class MetadataUtil {
	/**
	 * data_level = 0 keeps only the top-level argument rows. Each optional filter is written as
	 * "column = ? or ? is null", so a null parameter disables it, while a null package selects
	 * standalone programs only.
	 */
	private static final String ARGUMENTS = "select owner, package_name, object_name, overload, argument_name, position, in_out,"
			+ " data_type, type_owner, type_name, type_subname, data_length, data_precision, data_scale"
			+ " from all_arguments where data_level = 0 and object_name = ? and (owner = ? or ? is null)"
			+ " and (package_name = ? or (? is null and package_name is null))"
			+ " and (overload = ? or ? is null)"
			+ " order by owner, package_name, object_name, overload, position";

	private MetadataUtil() {
	}

	/**
	 * The programs of that name in the package (or standalone when the package is null), of the
	 * schema (or any schema when it is null), restricted to one overload when it is given.
	 */
	public static Map<ProgMetadata.ProgIdentifier, ProgMetadata> getProgMetadata(Connection conn, String packageName, String schemaName,
			String programName, Integer overload) throws SQLException {
		Map<ProgMetadata.ProgIdentifier, ProgMetadata> programs = new LinkedHashMap<>();
		try (PreparedStatement stmt = conn.prepareStatement(ARGUMENTS)) {
			// Each optional value is bound twice, once for the comparison and once for its is-null
			// test; the overload is bound as text.
			stmt.setString(1, programName);
			stmt.setString(2, schemaName);
			stmt.setString(3, schemaName);
			stmt.setString(4, packageName);
			stmt.setString(5, packageName);
			stmt.setString(6, overload == null ? null : overload.toString());
			stmt.setString(7, overload == null ? null : overload.toString());
			try (ResultSet rs = stmt.executeQuery()) {
				while (rs.next()) {
					ProgMetadata.ProgIdentifier id = new ProgMetadata.ProgIdentifier(rs.getString(1), rs.getString(2), rs.getString(3));
					// Rows arrive grouped by program, and computeIfAbsent gathers every row with
					// an equal identifier into one entry.
					ProgMetadata program = programs.computeIfAbsent(id, ProgMetadata::new);
					String overloadText = rs.getString(4);
					SigMetadata signature = program.signature(overloadText == null ? null : Integer.valueOf(overloadText));
					String argumentName = rs.getString(5);
					int position = rs.getInt(6);
					BindingMode mode = mode(rs.getString(7), argumentName, position);
					signature.add(new ArgMetadata(argumentName, position, mode,
							ArgMetadata.typeMetadata(rs.getString(8), rs.getString(9), rs.getString(10), rs.getString(11),
									integer(rs, 12), integer(rs, 13), integer(rs, 14))));
				}
			}
		}
		return programs;
	}

	private static Integer integer(ResultSet rs, int column) throws SQLException {
		int value = rs.getInt(column);
		// wasNull tells a NULL column from a real 0, which getInt alone reports the same way.
		return rs.wasNull() ? null : value;
	}

	/**
	 * A function's return value is the unnamed argument at position 0.
	 */
	private static BindingMode mode(String inOut, String argumentName, int position) {
		// Checked before the in_out text, so the return row is RETURN whatever that column holds;
		// any value other than OUT or IN/OUT, null included, means IN.
		if (argumentName == null && position == 0) {
			return BindingMode.RETURN;
		}
		if ("OUT".equals(inOut)) {
			return BindingMode.OUT;
		}
		if ("IN/OUT".equals(inOut)) {
			return BindingMode.IN_OUT;
		}
		return BindingMode.IN;
	}
}
