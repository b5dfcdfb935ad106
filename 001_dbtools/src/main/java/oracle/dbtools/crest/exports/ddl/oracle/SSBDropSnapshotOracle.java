package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DROP statements of the snapshots in the DDL script.
 */
public class SSBDropSnapshotOracle {
}
