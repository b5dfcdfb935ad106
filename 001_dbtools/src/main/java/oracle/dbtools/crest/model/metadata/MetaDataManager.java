package oracle.dbtools.crest.model.metadata;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the class descriptions of the model metadata.
 */
public class MetaDataManager {

	/**
	 * Records that an object (a class or property description) depends on others.
	 */
	public static class ObjectDependence {
		public Object object;
		public List dependOn = new ArrayList();
	}
}
