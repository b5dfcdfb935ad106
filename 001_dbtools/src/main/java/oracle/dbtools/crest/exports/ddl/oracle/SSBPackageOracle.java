package oracle.dbtools.crest.exports.ddl.oracle;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a package for Oracle database.
 */
public class SSBPackageOracle extends AbstractSSB {
}
