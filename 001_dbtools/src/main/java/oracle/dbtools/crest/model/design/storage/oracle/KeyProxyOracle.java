/*
 * Holds the constraint state shared by the primary, unique and foreign key proxies: deferrable,
 * initially, enable and validate. Each is a string flag with its own getter and setter. The fields
 * start at the database defaults, so a new key proxy describes an immediate, enabled and validated
 * constraint until a caller changes it.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The physical side of a key of the relational model (unique, primary or foreign), in an Oracle
 * physical model: the state of its constraint.
 */
public abstract class KeyProxyOracle extends IndexProxy {

	// the constraint state as the database has it by default (not deferrable, enabled, validated)
	private String deferrable = "NO";
	private String initially = "IMMEDIATE";
	private String enable = "YES";
	private String validate = "YES";

	public KeyProxyOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public String getDeferrable() {
		return deferrable;
	}

	/**
	 * No check is made on the value: any string is stored, so callers must supply values such as
	 * YES or NO themselves.
	 */
	public void setDeferrable(String deferrable) {
		this.deferrable = deferrable;
	}

	public String getInitially() {
		return initially;
	}

	public void setInitially(String initially) {
		this.initially = initially;
	}

	public String getEnable() {
		return enable;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}
}
