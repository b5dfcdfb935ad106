package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.TableCheckConstraintSetOracle;

/**
 * The table check constraints of an Oracle Database 10g physical model.
 */
public class TableCheckConstraintSetOraclev10g extends TableCheckConstraintSetOracle {
}
