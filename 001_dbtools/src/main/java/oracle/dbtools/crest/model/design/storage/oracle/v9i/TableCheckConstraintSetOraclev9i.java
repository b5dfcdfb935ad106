package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintSetOracle;

/**
 * The table check constraints of an Oracle Database 9i physical model.
 */
public class TableCheckConstraintSetOraclev9i extends TableCheckConstraintSetOracle {
}
