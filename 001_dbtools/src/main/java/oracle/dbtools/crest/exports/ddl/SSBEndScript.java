package oracle.dbtools.crest.exports.ddl;

/**
 * Builds the DDL of an end script.
 */
public class SSBEndScript extends AbstractSSB {
}
