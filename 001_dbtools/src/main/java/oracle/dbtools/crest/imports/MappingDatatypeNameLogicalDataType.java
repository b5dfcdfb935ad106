/*
 * Takes a database type and a type name, and returns null for every such pair.
 */
package oracle.dbtools.crest.imports;

import oracle.dbtools.crest.model.design.LogicalDatatype;
import oracle.dbtools.crest.model.design.storage.RDBMSType;

public class MappingDatatypeNameLogicalDataType {

	public static LogicalDatatype getLogicalDatatype(RDBMSType rdbmsType, String name) {
		return null;
	}
}
