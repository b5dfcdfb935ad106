package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a not null constraint for Oracle Database 9i database.
 */
public class SSBNotNullConstraintOraclev9i extends AbstractSSB {
}
