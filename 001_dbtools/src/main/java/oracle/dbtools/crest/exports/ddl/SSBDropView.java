package oracle.dbtools.crest.exports.ddl;

/**
 * Builds the DROP statements of the views in the DDL script.
 */
public class SSBDropView extends AbstractSSB {
}
