/*
 * Turns a physical model into one script. generateDDLContent passes every table proxy, then every
 * foreign key proxy, to the model's generator and keeps the text for getDDLContent.
 * setStorageDesign must be called first.
 */
package oracle.dbtools.crest.exports.ddl;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * Makes the DDL script of a physical model: the statements of its tables (each with its primary
 * key), then those of the foreign keys, so a key refers to a table already made.
 */
public class DDLFileMaker {

	/** Cleared while the physical model makes the DDL of a single table for its own use. */
	public boolean normalIncrement = true;
	private final Design design;
	/**
	 * Null until setStorageDesign is called; generateDDLContent reads it without a check.
	 */
	private StorageDesign storageDesign;
	private DDLAdvancedGenerator ddlAdvancedGenerator;
	private String ddlContent = ""; //$NON-NLS-1$

	public DDLFileMaker(Design design) {
		this.design = design;
	}

	public Design getDesign() {
		return design;
	}

	public void setStorageDesign(StorageDesign storageDesign) {
		this.storageDesign = storageDesign;
	}

	/** Makes the script of the physical model, which getDDLContent then gives. */
	public void generateDDLContent() {
		StringBuffer buffer = new StringBuffer();
		DDLGenerator generator = storageDesign.getDDLGenerator();
		Object[] tables = storageDesign.getTableProxySet().toArray();
		for (Object table : tables) {
			generator.appendDDLFor(buffer, table);
		}
		// Keys follow all tables, so each ALTER TABLE names tables created earlier in the script.
		for (Object fk : storageDesign.getFKProxyList()) {
			generator.appendDDLFor(buffer, fk);
		}
		// Replaces the previous script; getDDLContent gives "" until the first call.
		ddlContent = buffer.toString();
	}

	/** The script last made. */
	public String getDDLContent() {
		return ddlContent;
	}

	public DDLAdvancedGenerator getddlAdvancedGenenerator() {
		return ddlAdvancedGenerator;
	}

	public void setddlAdvancedGenenerator(DDLAdvancedGenerator ddlAdvancedGenenerator) {
		this.ddlAdvancedGenerator = ddlAdvancedGenenerator;
	}
}
