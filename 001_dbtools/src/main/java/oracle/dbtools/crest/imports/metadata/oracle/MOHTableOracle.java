package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;

public class MOHTableOracle {

	public static String getTableComment(Connection connection, Object object, Object object2, Object object3, boolean flag) {
		return null;
	}
}
