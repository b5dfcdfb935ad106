package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a function for Oracle database.
 */
public class SSBFunctionOracle extends AbstractSSB {
}
