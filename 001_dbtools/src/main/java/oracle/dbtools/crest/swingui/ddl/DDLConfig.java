/*
 * One static method that takes a physical model and leaves it unchanged.
 */
package oracle.dbtools.crest.swingui.ddl;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

/**
 * The diagram's DDL config: only what the model calls of it; no drawing is done here.
 */
public class DDLConfig {

	public static void restoreDDLSelection(StorageDesign storageDesign) {
	}
}
