package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.HierarchySetOracle;

/**
 * The hierarchies of an Oracle Database 10g physical model.
 */
public class HierarchySetOraclev10g extends HierarchySetOracle {
}
