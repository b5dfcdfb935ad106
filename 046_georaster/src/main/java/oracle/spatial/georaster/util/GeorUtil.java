package oracle.spatial.georaster.util;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.spatial.georaster.GeorHistogram;

// JDBC helper methods for GeoRaster: Oracle unwrapping and SQL array conversion.

public class GeorUtil {

  /**
   * Get the corresponding OracleConnection object
   * @param connection the input java.sql.Connection object
   * @return the OracleConnection object
   * @exception SQLException if a database access error occurs
   */
  public static OracleConnection getOracleConnection(Connection connection) throws SQLException
  {
    OracleConnection conn = null;

    try
    {
      // The cast is tried first; a driver proxy that only wraps the Oracle connection fails it and
      // falls back to unwrap.
      conn = (OracleConnection) connection;
    }
    catch (Exception e)
    {
      if (connection.isWrapperFor(OracleConnection.class))
      {
        conn = connection.unwrap(OracleConnection.class);
      }
      else
      {
        // A failed cast is a ClassCastException, so it is rethrown as a runtime exception, not as
        // SQLException.
        throw e;
      }
    }

    return conn;
  }

  /**
   * Get the corresponding OracleCallableStatement object
   * @param callableStatement the input CallableStatement object
   * @return the OracleCallableStatement object
   * @exception SQLException if a database access error occurs
   */
  public static OracleCallableStatement getOracleCallableStatement(
      CallableStatement callableStatement)
      throws SQLException {

    OracleCallableStatement ocs = null;

    try
    {
      ocs = (OracleCallableStatement) callableStatement;
    }
    catch (Exception e)
    {
      // Same cast-then-unwrap order as getOracleConnection.
      if (callableStatement.isWrapperFor(OracleCallableStatement.class))
      {
        ocs = callableStatement.unwrap(OracleCallableStatement.class);
      }
      else
      {
        throw e;
      }
    }

    return ocs;
  }

  /**
   * Get a Histogram[] from a sql_array
   * @param sqlarray the input java.sql.Array object
   * @return Histogram[] the histogram array of the sqlarray
   * @exception SQLException if a database access error occurs
   */
  public static GeorHistogram[] getArrayToHist(Array sqlarray) throws SQLException
  {
    if (sqlarray == null)
      return null;

    Object[] oca = (Object[]) sqlarray.getArray();
    // An empty SQL array gives null, not a zero-length array.
    if (oca.length < 1)
      return null;

    GeorHistogram[] oh = new GeorHistogram[oca.length];
    for (int i = 0; i < oca.length; i++)
    {
      // Each element is a struct whose first attribute holds the values and second the counts.
      Object[] oa = ((Struct)oca[i]).getAttributes();
      double[] vs = getArrayToDouble((Array)oa[0]);
      long[] cs = getArrayToLong((Array)oa[1]);
      // One histogram with empty or null values or counts makes the whole result null instead of a
      // partial array.
      if (vs == null || cs == null)
        return null;
      oh[i] = new GeorHistogram();
      // A rejected value/count pair also voids the whole result.
      if(!oh[i].setValueAndCount(vs, cs))
        return null;
    }

    return oh;
  }

  /**
   * Get a double[][] array from a sql_array[]
   * @param sqlarray the input java.sql.Array[] object
   * @return double[][] the double[][] array of the sqlarray[]
   * @exception SQLException if a database access error occurs
   */
  public static double[][] getArraysetToDouble(Array sqlarray) throws SQLException
  {
    if (sqlarray == null)
      return null;

    Object[] oca = (Object[]) sqlarray.getArray();
    if (oca.length < 1)
      return null;

    double[][] dvs = new double[oca.length][];
    for (int i = 0; i < oca.length; i++)
    {
      // An empty inner array leaves a null row while the outer array is kept.
      dvs[i] = getArrayToDouble((Array)oca[i]);
    }

    return dvs;
  }

  /**
   * Get a double[] from a sql_array
   * @param sqlarray the input java.sql.Array object
   * @return double[] the double array of the sqlarray
   * @exception SQLException if a database access error occurs
   */
  public static double[] getArrayToDouble(Array sqlarray) throws SQLException
  {
    if (sqlarray == null)
      return null;

    double[] dvs = null;
    // The SQL array elements must come back as BigDecimal; another element type fails this cast.
    BigDecimal[] oba = (BigDecimal[]) sqlarray.getArray();
    if (oba != null && oba.length > 0)
    {
      dvs = new double[oba.length];
      for (int i = 0; i < oba.length; i++)
      {
        // Converted one by one; a null element in the SQL array throws NullPointerException.
        dvs[i] = oba[i].doubleValue();
      }
    }

    return dvs;
  }

  /**
   * Get a Double[] from a sql_array
   * @param sqlarray the input java.sql.Array object
   * @return Double[] the Double array of the sqlarray
   * @exception SQLException if a database access error occurs
   */
  public static Double[] getArrayToDoubleD(Array sqlarray) throws SQLException
  {
    if (sqlarray == null)
      return null;

    Double[] dvs = null;
    BigDecimal[] oba = (BigDecimal[]) sqlarray.getArray();
    if (oba != null && oba.length > 0)
    {
      dvs = new Double[oba.length];
      for (int i = 0; i < oba.length; i++)
      {
        dvs[i] = new Double(oba[i].doubleValue());
      }
    }

    return dvs;
  }

  /**
   * Get a long[] from a sql_array
   * @param sqlarray the input java.sql.Array object
   * @return long[] the long array of the sqlarray
   * @exception SQLException if a database access error occurs
   */
  public static long[] getArrayToLong(Array sqlarray) throws SQLException
  {
    if (sqlarray == null)
      return null;

    long[] lvs = null;
    BigDecimal[] oba = (BigDecimal[]) sqlarray.getArray();
    if (oba != null && oba.length > 0)
    {
      lvs = new long[oba.length];
      for (int i = 0; i < oba.length; i++)
      {
        // longValue drops any fraction and keeps only the low 64 bits, so 2.9 gives 2.
        lvs[i] = oba[i].longValue();
      }
    }

    return lvs;
  }

  /**
   * Get a int[] from a sql_array
   * @param sqlarray the input java.sql.Array object
   * @return int[] the int array of the sqlarray
   * @exception SQLException if a database access error occurs
   */
  public static int[] getArrayToInt(Array sqlarray) throws SQLException
  {
    if (sqlarray == null)
      return null;

    int[] ivs = null;
    BigDecimal[] oba = (BigDecimal[]) sqlarray.getArray();
    if (oba != null && oba.length > 0)
    {
      ivs = new int[oba.length];
      for (int i = 0; i < oba.length; i++)
      {
        // intValue keeps only the low 32 bits, so 4294967297 gives 1.
        ivs[i] = oba[i].intValue();
      }
    }

    return ivs;
  }

}
