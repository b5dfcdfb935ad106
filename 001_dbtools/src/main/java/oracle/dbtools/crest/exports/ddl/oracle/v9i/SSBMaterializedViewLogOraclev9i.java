package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a materialized view log for Oracle Database 9i database.
 */
public class SSBMaterializedViewLogOraclev9i extends AbstractSSB {
}
