/*
 * A static method that takes a design; its shown body is empty.
 */
package oracle.dbtools.crest.imports.metadata;

import oracle.dbtools.crest.model.design.Design;

public class MOHTable {

	public static void createHiveUDPLibrary(Design design) {
	}
}
