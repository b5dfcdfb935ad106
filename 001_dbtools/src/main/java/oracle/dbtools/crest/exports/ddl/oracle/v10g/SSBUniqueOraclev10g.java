package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of an unique for Oracle Database 10g database.
 */
public class SSBUniqueOraclev10g extends AbstractSSB {
}
