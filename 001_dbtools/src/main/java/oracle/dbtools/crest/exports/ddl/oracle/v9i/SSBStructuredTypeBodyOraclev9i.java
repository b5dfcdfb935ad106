package oracle.dbtools.crest.exports.ddl.oracle.v9i;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a structured type body for Oracle Database 9i database.
 */
public class SSBStructuredTypeBodyOraclev9i extends AbstractSSB {
}
