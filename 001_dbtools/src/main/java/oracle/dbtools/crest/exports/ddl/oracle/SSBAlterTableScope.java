package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of an alter table scope.
 */
public class SSBAlterTableScope extends AbstractSSB {
}
