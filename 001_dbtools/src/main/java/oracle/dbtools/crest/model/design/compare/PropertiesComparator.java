package oracle.dbtools.crest.model.design.compare;

import java.util.List;

import oracle.dbtools.crest.model.design.compare.storage.oracle.StorageTemplateComparator;
import oracle.dbtools.crest.model.design.engineering.EngPropertyHolder;

/**
 * A property comparator whose lookups return null and whose copySelectedProperties does nothing.
 * DDL_ONLY is the constant false.
 */
public class PropertiesComparator {

	public static final boolean DDL_ONLY = false;

	public static final String COMMENT_IN_RDBMS = "COMMENT_IN_RDBMS";

	public StorageTemplateComparator getTemplateComparator() {
		return null;
	}

	public void copySelectedProperties() {
	}

	public List getPropertiesList() {
		return null;
	}

	public EngPropertyHolder getPropertyHolderByName(String name) {
		return null;
	}
}
