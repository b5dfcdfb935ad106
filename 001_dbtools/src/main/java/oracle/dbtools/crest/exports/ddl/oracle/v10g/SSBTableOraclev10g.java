package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBTableOraclev9i;

/**
 * Builds the DDL of a table for Oracle Database 10g database, as for 9i.
 */
public class SSBTableOraclev10g extends SSBTableOraclev9i {
}
