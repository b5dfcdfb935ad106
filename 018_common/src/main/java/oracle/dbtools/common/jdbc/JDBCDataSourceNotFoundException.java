/*
 * Checked exception with no message or state of its own, built only through the default
 * constructor.
 */
package oracle.dbtools.common.jdbc;

public class JDBCDataSourceNotFoundException extends java.lang.Exception {

    private static final long serialVersionUID = -1393026587217061175L;

}
