package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBPKOraclev9i;

/**
 * Builds the DDL of a primary key for Oracle Database 10g database, as for 9i.
 */
public class SSBPKOraclev10g extends SSBPKOraclev9i {
}
