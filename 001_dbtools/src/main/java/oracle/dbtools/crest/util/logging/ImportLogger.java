package oracle.dbtools.crest.util.logging;

public class ImportLogger {
}
