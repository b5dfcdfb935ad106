/*
 * Storage object set of local index properties whose sort override does no reordering.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import oracle.dbtools.crest.model.design.storage.StorageObjectSet;

/**
 * The local index properties of a physical model.
 */
public class LocalIndexPropertiesSet extends StorageObjectSet {

	public void sort() {
	}
}
