package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.oracle.v9i.SSBFKOraclev9i;

/**
 * Builds the DDL of a foreign key for Oracle Database 10g database, as for 9i.
 */
public class SSBFKOraclev10g extends SSBFKOraclev9i {
}
