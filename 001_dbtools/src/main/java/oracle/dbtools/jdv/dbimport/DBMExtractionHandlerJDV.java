package oracle.dbtools.jdv.dbimport;

public class DBMExtractionHandlerJDV {
}
