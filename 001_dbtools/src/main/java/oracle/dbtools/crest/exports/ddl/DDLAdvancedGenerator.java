package oracle.dbtools.crest.exports.ddl;

/**
 * The generator of the advanced DDL options of a script (e.g. the ordering of statements by
 * dependency); a script without one is made in the plain order.
 */
public class DDLAdvancedGenerator {
}
