package oracle.dbtools.crest.model.design.relational;

import java.util.Map;

public class SpatialColumnDefObject {

	public SpatialColumnDefObject(Table table) {
	}

	public String getObjectID() {
		return null;
	}

	public void copyTo(SpatialColumnDefObject spatialColumnDefObject, Map map) {
	}
}
