package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.ContainerWithKeyObject;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.relational.Index;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.design.storage.TableProxy;

/**
 * The physical side of a foreign key of the relational model, in an Oracle physical model.
 */
public class FKProxyOracle extends RelationalObjectProxy {

	private String deferrable;
	private String initially;
	private String enable;
	private String validate;

	public FKProxyOracle(DesignObject designObject, StorageDesign storageDesign) {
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

	public String getValidate() {
		return validate;
	}

	public void setValidate(String validate) {
		this.validate = validate;
	}

	public ContainerWithKeyObject getFKTable() {
		return null;
	}

	public Index getIndex() {
		return null;
	}

	public Table getTable() {
		return null;
	}

	public TableProxy getTableProxy() {
		return null;
	}
}
