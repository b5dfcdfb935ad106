package oracle.dbtools.crest.model.metadata;

import oracle.dbtools.crest.model.design.storage.StorageDesign;

public class XMLToObjectTransformer {

	public static boolean checkShouldMerge;

	public static void setSourceStorageDesign(StorageDesign sourceStorageDesign) {
	}
}
