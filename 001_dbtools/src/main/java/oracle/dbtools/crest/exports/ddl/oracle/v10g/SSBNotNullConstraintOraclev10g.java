package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a not null constraint for Oracle Database 10g database.
 */
public class SSBNotNullConstraintOraclev10g extends AbstractSSB {
}
