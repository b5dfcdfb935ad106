package oracle.dbtools.app.injection0;

/**
 * The PL/SQL type of a value, as the analysis knows it.
 */
interface PlsqlType {
}
