package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of an incomplete structured type for Oracle database.
 */
public class SSBIncompleteStructuredTypeOracle extends AbstractSSB {
}
