/*
 * Extends the DDL statement builder with steps for compare scripts: comments, quoting, before- and
 * after-alter text, and restoring foreign keys. Every append method has an empty body and leaves
 * the buffers unchanged. getStatus and getFormattedSelectedName return null, and
 * replaceSingleQuote returns a space.
 */
package oracle.dbtools.crest.model.design.compare.ddl;

import java.util.List;
import java.util.Map;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.compare.CompareObjectSelection;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableProxyOracle;

/**
 * The base of the builders of the DDL that turns one Oracle physical model into another (the
 * compare DDL): statement builders with the compare's own steps.
 */
public class AbstractCSSBOracle extends AbstractSSB {

	public void appendToBuffer(StringBuffer stringBuffer, StringBuffer stringBuffer2, String name) {
	}

	public CSSBStatus getStatus() {
		return null;
	}

	public void appendCommentOn(StringBuffer stringBuffer, TableProxyOracle tableProxyOracle, boolean flag, boolean flag2, boolean flag3) {
	}

	public Object getFormattedSelectedName(CompareObjectSelection compareObjectSelection, StorageDesignOracle storageDesignOracle) {
		return null;
	}

	public void appendString(StringBuffer stringBuffer, char c) {
	}

	/**
	 * Returns the space character whatever text is passed.
	 */
	public char replaceSingleQuote(String name) {
		return ' ';
	}

	public void appendBeforeAlterScript(StringBuffer stringBuffer, boolean flag, ContainerObject containerObject) {
	}

	public void appendAfterAlterScript(StringBuffer stringBuffer, boolean flag, ContainerObject containerObject) {
	}

	/**
	 * The foreign keys, map, buffer, design, table, flag and status counter are all accepted and
	 * none is read or changed.
	 */
	public void appendRestoreFKs(List list, Map map, StringBuffer stringBuffer, StorageDesignOracle storageDesignOracle, Table table, boolean flag, CSSBStatus status) {
	}
}
