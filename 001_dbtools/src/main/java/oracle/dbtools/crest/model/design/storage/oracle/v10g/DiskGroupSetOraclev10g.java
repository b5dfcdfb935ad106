/*
 * Holds the disk groups of a 10g physical model and a link to the owning storage design, which
 * stays null until setParent is called.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.ElementSet;
import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The disk groups of an Oracle Database 10g physical model.
 */
public class DiskGroupSetOraclev10g extends StorageObjectSet implements ElementSet {

	private StorageDesignOraclev10g parent;

	public void setParent(StorageDesignOraclev10g parent) {
		this.parent = parent;
	}

	public DiskGroupOraclev10g createDiskGroup() {
		return null;
	}

	public boolean canSort() {
		return false;
	}
}
