package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a temporary tablespace for Oracle Database 10g database.
 */
public class SSBTemporaryTablespaceOraclev10g extends AbstractSSB {
}
