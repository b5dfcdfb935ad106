/*
 * Holds the Oracle-specific settings of one relational view: its read-only option, check option,
 * force option and owning user. Each is stored in a field by its setter. Read-only and force are
 * kept as strings while the check option is a boolean, so callers must agree on the string values
 * themselves.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.ModelIDObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableViewProxy;

/**
 * The physical side of a table view of the relational model, in an Oracle physical model.
 */
public class TableViewProxyOracle extends TableViewProxy {

	private String viewReadOnly;
	/**
	 * False until set, so a new view proxy has no check option.
	 */
	private boolean checkOption;
	private String force;
	private UserOracle user;

	public TableViewProxyOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public String getViewReadOnly() {
		return viewReadOnly;
	}

	public void setViewReadOnly(String viewReadOnly) {
		this.viewReadOnly = viewReadOnly;
	}

	public boolean getCheckOption() {
		return checkOption;
	}

	public void setCheckOption(boolean checkOption) {
		this.checkOption = checkOption;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}

	public ElementSet getTriggers() {
		return null;
	}

	public String getDefinition() {
		return null;
	}

	public ModelIDObject getSchemaImplementingObject() {
		return null;
	}

	public void setUser(UserOracle user) {
		this.user = user;
	}
}
