package oracle.dbtools.crest.exports.ddl.oracle;

/**
 * Builds the DDL of an alter table scope.
 */
public class SSBAlterTableScope {
}
