package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a directory for Oracle Database 10g database.
 */
public class SSBDirectoryOraclev10g extends AbstractSSB {
}
