package oracle.dbtools.crest.model.design.storage.oracle.v10g;

import oracle.dbtools.crest.model.design.storage.oracle.NotNullConstraintSetOracle;

/**
 * The not null constraints of an Oracle Database 10g physical model.
 */
public class NotNullConstraintSetOraclev10g extends NotNullConstraintSetOracle {
}
