package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.HierarchySetOracle;

/**
 * The hierarchies of an Oracle Database 9i physical model.
 */
public class HierarchySetOraclev9i extends HierarchySetOracle {
}
