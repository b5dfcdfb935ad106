package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a REST schema.
 */
public class SSBORDSSchema extends AbstractSSB {
}
