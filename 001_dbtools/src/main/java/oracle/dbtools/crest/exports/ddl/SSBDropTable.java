package oracle.dbtools.crest.exports.ddl;

/**
 * Builds the DROP statements of the tables in the DDL script.
 */
public class SSBDropTable extends AbstractSSB {
}
