package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a REST schema.
 */
public class SSBORDSSchema {
}
