package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a user for Oracle Database 10g database.
 */
public class SSBUserOraclev10g extends AbstractSSB {
}
