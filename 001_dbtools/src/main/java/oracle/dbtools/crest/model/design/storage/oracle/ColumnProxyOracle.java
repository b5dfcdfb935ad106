/*
 * Extends ColumnProxy with two parallel groups of four constraint-state strings, the nnc group and
 * the unprefixed group, each field with its own getter and setter. Both groups start at the same
 * values, and getColumn casts the wrapped object back to Column.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.storage.ColumnProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The physical side of a column of the relational model, in an Oracle physical model.
 */
public class ColumnProxyOracle extends ColumnProxy {

	// the constraint state as the database has it by default (not deferrable, enabled, validated)
	private String nncDeferrable = "NO";
	private String nncInitially = "IMMEDIATE";
	private String nncEnable = "YES";
	private String nncValidate = "YES";
	/**
	 * The unprefixed group repeats the four defaults of the nnc group; changing one group never
	 * touches the other.
	 */
	private String deferrable = "NO";
	private String initially = "IMMEDIATE";
	private String enable = "YES";
	private String validate = "YES";

	public ColumnProxyOracle(DesignObject designObject, StorageDesign storageDesign) {
		super(designObject, storageDesign);
	}

	public String getNncDeferrable() {
		return nncDeferrable;
	}

	/**
	 * Like every setter here, it stores any string, null included, with no check through
	 * ConstantsOracle.checkYesNo.
	 */
	public void setNncDeferrable(String nncDeferrable) {
		this.nncDeferrable = nncDeferrable;
	}

	public String getNncInitially() {
		return nncInitially;
	}

	public void setNncInitially(String nncInitially) {
		this.nncInitially = nncInitially;
	}

	public String getNncEnable() {
		return nncEnable;
	}

	public void setNncEnable(String nncEnable) {
		this.nncEnable = nncEnable;
	}

	public String getNncValidate() {
		return nncValidate;
	}

	public void setNncValidate(String nncValidate) {
		this.nncValidate = nncValidate;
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

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	public Object getNncExceptionsTable() {
		return null;
	}

	public Column getColumn() {
		// Unchecked cast: a wrapped object that is not a Column throws ClassCastException.
		return (Column) getObject();
	}

	public boolean isNotNullConstraintNameChanged() {
		return false;
	}

	public String getNncName() {
		return null;
	}

	public TableProxyOracle getExceptionsTable() {
		return null;
	}
}
