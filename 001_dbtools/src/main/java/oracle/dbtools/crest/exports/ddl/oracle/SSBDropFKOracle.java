package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DROP statements of the foreign keys in the DDL script.
 */
public class SSBDropFKOracle extends AbstractSSB {
}
