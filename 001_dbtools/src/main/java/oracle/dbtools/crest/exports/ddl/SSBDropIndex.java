package oracle.dbtools.crest.exports.ddl;

/**
 * Builds the DROP statements of the indexes in the DDL script.
 */
public class SSBDropIndex extends AbstractSSB {
}
