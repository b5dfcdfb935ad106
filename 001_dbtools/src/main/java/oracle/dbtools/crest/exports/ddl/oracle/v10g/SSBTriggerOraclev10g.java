package oracle.dbtools.crest.exports.ddl.oracle.v10g;

import oracle.dbtools.crest.exports.ddl.AbstractSSB;

/**
 * Builds the DDL of a trigger for Oracle Database 10g database.
 */
public class SSBTriggerOraclev10g extends AbstractSSB {
}
