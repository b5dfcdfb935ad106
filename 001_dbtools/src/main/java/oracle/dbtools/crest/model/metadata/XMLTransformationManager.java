package oracle.dbtools.crest.model.metadata;

import java.io.File;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.storage.StorageDesign;

public class XMLTransformationManager {

	public static XMLTransformationManager getInstance() {
		return null;
	}

	public boolean openDesign(Design design, File file) {
		return false;
	}

	public void openDesignPart(DesignPart designPart) {
	}

	public void openPhysicalModel(StorageDesign storageDesign) {
	}

	public static class ObjectHelper {
	}
}
