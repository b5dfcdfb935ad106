package oracle.dbtools.crest.exports.ddl;

/**
 * Builds the DROP statements of the foreign keys in the DDL script.
 */
public class SSBDropFK extends AbstractSSB {
}
