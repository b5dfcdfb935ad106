/*
 * Models an external table as a storage object of the Oracle physical model. It gives read access
 * to the table's owner, columns, default directory, access driver and parameters, location,
 * parallel settings and reject limit. It also supplies the property-dialog hook that its base
 * class requires.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.List;

/**
 * An external table of an Oracle physical model.
 */
public class ExternalTableOracle extends AbstractStorageObjectOracle {

	public UserOracle getUser() {
		return null;
	}

	public List getColumns() {
		return null;
	}

	public DirectoryOracle getDefaultDir() {
		return null;
	}

	public String getAccessDriverType() {
		return null;
	}

	public String getAccessParametersType() {
		return null;
	}

	public String getOpaqueFormatSpec() {
		return null;
	}

	public String getClobSubquery() {
		return null;
	}

	public String getLocation() {
		return null;
	}

	public String getParallel() {
		return null;
	}

	public int getParallelNum() {
		return 0;
	}

	public String getRejectLimit() {
		return null;
	}

	public void showPropertyDialog() {
	}
}
