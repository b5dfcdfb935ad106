package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.IndexProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The physical side of a unique key of the relational model, in an Oracle physical model.
 */
public class UniqueOracle extends IndexProxy {

	// the constraint state as the database has it by default (not deferrable, enabled, validated)
	private String deferrable = "NO";
	private String initially = "IMMEDIATE";
	private String enable = "YES";
	private String rely = "NO";
	private String validate = "YES";
	private String existingIndexName = "";
	private String usingIndex;

	public UniqueOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public String getDeferrable() {
		return deferrable;
	}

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

	public String getRely() {
		return rely;
	}

	public void setRely(String rely) {
		this.rely = rely;
	}

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	public String getExistingIndexName() {
		return existingIndexName;
	}

	public void setExistingIndexName(String existingIndexName) {
		this.existingIndexName = existingIndexName;
	}

	public void setUsingIndex(String usingIndex) {
		this.usingIndex = usingIndex;
	}
}
