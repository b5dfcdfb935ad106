package oracle.dbtools.crest.exports.ddl;

public class DDLAdvancedGenerator {
}
