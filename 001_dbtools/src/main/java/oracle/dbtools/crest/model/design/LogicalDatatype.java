package oracle.dbtools.crest.model.design;

import java.util.Map;

public class LogicalDatatype extends DesignObject {

	public LogicalDatatype(DesignPart designPart) {
		super(designPart);
	}

	public Object createDataType(String name, Map map) {
		return null;
	}

	public String getDataTypeForHive(Map map) {
		return null;
	}

	public String transformOracleTypeToHive(String name) {
		return null;
	}

	public String getName() {
		return null;
	}

	public String getIDPrefix() {
		return null;
	}

	public String getObjectTypeName() {
		return null;
	}
}
