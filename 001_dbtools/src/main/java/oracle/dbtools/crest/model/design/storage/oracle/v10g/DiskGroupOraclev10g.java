package oracle.dbtools.crest.model.design.storage.oracle.v10g;

/**
 * A disk group of an Oracle Database 10g physical model.
 */
public class DiskGroupOraclev10g {
}
