package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DROP statements of the snapshots in the DDL script.
 */
public class SSBDropSnapshotOracle extends AbstractSSB {
}
