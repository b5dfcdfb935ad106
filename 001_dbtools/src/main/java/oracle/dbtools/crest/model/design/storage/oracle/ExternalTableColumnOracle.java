/*
 * Oracle storage object for an external table column. It is asked for its datatype and, given a
 * name, whether size, units, precision and scale are allowed, and each check is paired with a
 * getter.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

/**
 * An external table column of an Oracle physical model.
 */
public class ExternalTableColumnOracle extends AbstractStorageObjectOracle {

	public String getDatatype() {
		return null;
	}

	public boolean isSizeAllowed(String name) {
		return false;
	}

	public boolean getSize() {
		return false;
	}

	public boolean isUnitsAllowed(String name) {
		return false;
	}

	public String getUnits() {
		return null;
	}

	public boolean isPrecisionAllowed(String name) {
		return false;
	}

	public boolean getPrecision() {
		return false;
	}

	public boolean isScaleAllowed(String name) {
		return false;
	}

	public boolean getScale() {
		return false;
	}

	public void showPropertyDialog() {
	}
}
