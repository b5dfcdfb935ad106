package oracle.dbtools.crest.exports.ddl;

import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

public class DDLGenerator {

	private Object label;

	public void setLabel(Object label) {
		this.label = label;
	}

	public void appendDDLFor(StringBuffer stringBuffer, TableProxyOracle tableProxyOracle) {
	}

	public void append(Object object) {
	}
}
