package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A materialized view log of an Oracle physical model.
 */
public class MaterializedViewLogOracle extends AbstractStorageObjectOracle {

	private UserOracle user;
	private TableSpaceOracle tablespace;

	public TableProxyOracle getTableProxy() {
		return null;
	}

	public void showPropertyDialog() {
	}

	public UserOracle getUser() {
		return user;
	}

	public void setUser(UserOracle user) {
		this.user = user;
	}

	public Object getTablespace() {
		return tablespace;
	}

	public void setTablespace(TableSpaceOracle tablespace) {
		this.tablespace = tablespace;
	}
}
