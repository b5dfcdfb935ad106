/*
 * Holds, for one comparison of storage settings, a pair each of snapshots, segments and
 * tablespaces along with two reflective methods, and offers calls to copy the selected properties
 * and to filter a list of storage properties.
 */
package oracle.dbtools.crest.model.design.compare.storage.oracle;

import java.util.List;
import java.lang.reflect.Method;

import oracle.dbtools.crest.model.design.storage.oracle.SegmentOracle;
import oracle.dbtools.crest.model.design.storage.oracle.SnapshotOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableSpaceOracle;

public class StorageTemplateComparator {

	public StorageTemplateComparator(SnapshotOracle snapshotOracle, SnapshotOracle snapshotOracle2, SegmentOracle segmentOracle, SegmentOracle segmentOracle2, TableSpaceOracle tableSpaceOracle, TableSpaceOracle tableSpaceOracle2, Method method, Method method2) {
	}

	public void copySelectedProperties() {
	}

	public void filterStoragePropertiesList(List list) {
	}
}
