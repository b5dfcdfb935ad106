package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DROP statements of the sequences in the DDL script.
 */
public class SSBDropSequenceOracle extends AbstractSSB {
}
