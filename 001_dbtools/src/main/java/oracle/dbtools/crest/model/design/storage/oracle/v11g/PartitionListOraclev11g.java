/*
 * A partition list for an 11g physical model whose getRefConstraint returns null, so callers get
 * no foreign key proxy from it.
 */
package oracle.dbtools.crest.model.design.storage.oracle.v11g;

import oracle.dbtools.crest.model.design.storage.oracle.FKProxyOracle;
import oracle.dbtools.crest.model.design.storage.oracle.PartitionListOracle;

/**
 * A partition list of an Oracle Database 11g physical model.
 */
public class PartitionListOraclev11g extends PartitionListOracle {

	public FKProxyOracle getRefConstraint() {
		return null;
	}
}
