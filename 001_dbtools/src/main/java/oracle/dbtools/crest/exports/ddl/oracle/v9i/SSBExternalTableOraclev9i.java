package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of an external table for Oracle Database 9i database.
 */
public class SSBExternalTableOraclev9i extends AbstractSSB {
}
