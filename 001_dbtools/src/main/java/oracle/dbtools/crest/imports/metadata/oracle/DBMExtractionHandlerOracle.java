package oracle.dbtools.crest.imports.metadata.oracle;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.util.logging.ImportLogger;

public class DBMExtractionHandlerOracle {

	public DBMExtractionHandlerOracle(Design design) {
	}

	public void init(Connection connection) {
	}

	public RDBMSSite getRDBMSSite() {
		return null;
	}

	public void generateDesign(Connection connection, List<DBObject> list, ImportLogger importLogger) {
	}
}
