package oracle.dbtools.jdv.dbimport;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.PropertiesObject;

public class MOHJDVHandler {

	public MOHJDVHandler(DBMExtractionHandlerJDV dbmExtractionHandlerJDV) {
	}

	public List<PropertiesObject> generate(Connection connection, List<DBObject> list) throws SQLException, IOException {
		return null;
	}

	public boolean isDBA(Connection connection) {
		return false;
	}

	public double getDBVersion() {
		return 0.0;
	}
}
