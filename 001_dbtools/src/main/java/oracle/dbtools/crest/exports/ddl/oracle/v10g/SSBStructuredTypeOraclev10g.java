package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a structured type for Oracle Database 10g database.
 */
public class SSBStructuredTypeOraclev10g extends AbstractSSB {
}
