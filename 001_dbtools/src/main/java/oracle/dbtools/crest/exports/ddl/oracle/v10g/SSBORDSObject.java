package oracle.dbtools.crest.exports.ddl.oracle.v10g;

/**
 * Builds the DDL of a REST object.
 */
public class SSBORDSObject {
}
