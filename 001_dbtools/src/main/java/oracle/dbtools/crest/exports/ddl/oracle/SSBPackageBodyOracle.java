package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a package body for Oracle database.
 */
public class SSBPackageBodyOracle extends AbstractSSB {
}
