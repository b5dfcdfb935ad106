package oracle.dbtools.jdv.dbimport;

import java.io.StringWriter;
import java.util.Collection;
import java.util.List;

import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.jdv.model.JDVElement;

public class Transform {

	public static void transformFromListOfObjects(List<Table> list, String name, StringWriter stringWriter, boolean flag) {
	}

	public static Object getUsedTablesAsJSONArray(Collection<Table> collection) {
		return null;
	}

	public static String rootToJsonSchema(JDVElement jdvElement) {
		return null;
	}
}
