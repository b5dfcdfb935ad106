package oracle.dbtools.crest.exports.ddl;

import java.util.List;

public class SQLAnalyzer {

	public static List<PDescriptor> getTablesAndFunctions(String name) {
		return null;
	}

	public static class PDescriptor {

		public String schema;
		public String type;
		public String name;
		public String pack;
	}
}
