package oracle.dbtools.crest.model.design.storage.oracle.v9i;

import oracle.dbtools.crest.model.design.storage.oracle.NotNullConstraintSetOracle;

/**
 * The not null constraints of an Oracle Database 9i physical model.
 */
public class NotNullConstraintSetOraclev9i extends NotNullConstraintSetOracle {
}
