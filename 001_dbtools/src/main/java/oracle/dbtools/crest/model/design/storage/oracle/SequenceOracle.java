package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * A sequence of an Oracle physical model.
 */
public class SequenceOracle extends AbstractStorageObjectOracle {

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
