package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A dimension of an Oracle physical model.
 */
public class DimensionOracle extends AbstractStorageObjectOracle {

	private UserOracle user;

	public void showPropertyDialog() {
	}

	public UserOracle getUser() {
		return user;
	}

	public void setUser(UserOracle user) {
		this.user = user;
	}
}
