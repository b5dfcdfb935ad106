package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a structured type body for Oracle Database 10g database.
 */
public class SSBStructuredTypeBodyOraclev10g extends AbstractSSB {
}
