/*
 * Base for handlers that read one kind of duality-view object through a JDBC connection. isDBA
 * both records the database version from the connection metadata and probes the DBA dictionary
 * view, so getDBVersion is only meaningful after isDBA has run. The base generate reads nothing.
 */
package oracle.dbtools.jdv.dbimport;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.crest.imports.metadata.DBObject;
import oracle.dbtools.crest.model.PropertiesObject;

/**
 * The base of the handlers that read one kind of duality-view object from a database: it tells
 * whether the connection reads the DBA dictionary views or the ALL ones, and the database's
 * version.
 */
public class MOHJDVHandler {

	private final DBMExtractionHandlerJDV dbmeHandler;
	/**
	 * Written only by isDBA; it stays 0 until then and is set back to 0 when the metadata cannot
	 * be read.
	 */
	private double dbVersion;

	public MOHJDVHandler(DBMExtractionHandlerJDV dbmeHandler) {
		this.dbmeHandler = dbmeHandler;
	}

	public DBMExtractionHandlerJDV getDBMExtractionHandler() {
		return dbmeHandler;
	}

	/**
	 * The objects read for the selected database objects of this handler's kind; none here.
	 */
	public List<PropertiesObject> generate(Connection connection, List<DBObject> list) throws SQLException, IOException {
		return new ArrayList<>();
	}

	/**
	 * True when the connection may read the DBA views of duality views. The database's version is
	 * taken from the connection here, as every reading starts with this question.
	 */
	public boolean isDBA(Connection connection) {
		try {
			DatabaseMetaData md = connection.getMetaData();
			// Major and minor are joined as text and parsed, e.g. 23 and 4 give 23.4.
			dbVersion = Double.parseDouble(md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion());
		} catch (SQLException e) {
			dbVersion = 0;
		}
		// The condition 1 = 0 returns a single count row without reading any duality view, so
		// success only shows that the view can be queried. Any SQLException, whatever its cause,
		// gives false.
		try (PreparedStatement ps = connection.prepareStatement("select count(*) from SYS.DBA_JSON_DUALITY_VIEWS where 1 = 0")) {
			ps.executeQuery().close();
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	/**
	 * The version (major.minor) of the database last asked about in isDBA.
	 */
	public double getDBVersion() {
		return dbVersion;
	}
}
