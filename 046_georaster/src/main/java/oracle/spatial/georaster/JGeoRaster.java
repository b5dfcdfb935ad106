/*
 * Reads the five attributes of an SDO_GEORASTER value into fields and parses its metadata XML into
 * a JGeoRasterMeta that points back at this object. The owning schema, table and column are not
 * part of the value. They are queried from the GeoRaster system view over the value's connection
 * the first time any of their getters runs, and then cached. Two static helpers convert objects
 * returned by the driver into struct types.
 */
package oracle.spatial.georaster;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

/**
 * The JGeoRaster class holds an SDO_GEORASTER object: its raster type,
 * spatial extent, raster data table, raster id and metadata.
 */
public class JGeoRaster
{
  /**
   * When set, values that fail to parse while reading metadata are printed.
   */
  public static boolean m_debug = false;

  /**
   * Taken from the struct; the location lookup uses it.
   */
  private Connection m_connection;
  private Integer m_rasterType;
  private JGeometry m_spatialExtent;
  private String m_rasterDataTable;
  private BigDecimal m_rasterID;
  private JGeoRasterMeta m_metadata;

  /**
   * Null until lookupLocation succeeds.
   */
  private String m_schemaName;
  private String m_geoRasterTable;
  private String m_geoRasterColumn;

  /**
   * Constructs a JGeoRaster from an SDO_GEORASTER object value.
   * @param struct the SDO_GEORASTER value: rasterType, spatialExtent,
   *               rasterDataTable, rasterID, metadata
   * @exception SQLException if the value cannot be read
   * @exception GeoRasterException if its metadata is not a georasterMetadata document
   */
  public JGeoRaster(STRUCT struct) throws SQLException, GeoRasterException
  {
    Object[] attrs = struct.getAttributes();
    // A value with fewer than five attributes is rejected before any field is set; extra
    // attributes are ignored.
    if (attrs.length < 5)
      throw new GeoRasterException("Not an SDO_GEORASTER object: " + struct.getSQLTypeName());
    m_connection = struct.getConnection();
    // Any Number is accepted, and intValue truncates.
    m_rasterType = attrs[0] == null ? null : ((Number)attrs[0]).intValue();
    m_spatialExtent = attrs[1] == null ? null : JGeometry.loadJS((Struct)attrs[1]);
    m_rasterDataTable = (String)attrs[2];
    // Going through toString keeps the number's digits as text rather than rounding through a
    // double.
    m_rasterID = attrs[3] == null ? null : new BigDecimal(attrs[3].toString());
    // The metadata object is created before parsing, so getMetadataObject never returns null, even
    // when the metadata attribute is null.
    m_metadata = new JGeoRasterMeta(this);
    String xml = xmlText(attrs[4]);
    // A null metadata attribute leaves the metadata empty. Bad XML throws GeoRasterException from
    // the constructor after the other fields are set.
    if (xml != null)
      m_metadata.populateMetadata(xml);
  }

  /**
   * The text of an XMLType value as the driver hands it over.
   */
  private static String xmlText(Object value) throws SQLException
  {
    if (value == null)
      return null;
    if (value instanceof SQLXML)
      return ((SQLXML)value).getString();
    // Reads the whole CLOB; positions are 1-based and the length is cast to int.
    if (value instanceof Clob)
      return ((Clob)value).getSubString(1, (int)((Clob)value).length());
    // Any other type, such as a String, is taken by toString.
    return value.toString();
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  public Integer getRasterType()
  {
    return m_rasterType;
  }

  public JGeometry getSpatialExtent()
  {
    return m_spatialExtent;
  }

  public String getRasterDataTable()
  {
    return m_rasterDataTable;
  }

  public BigDecimal getRasterID()
  {
    return m_rasterID;
  }

  public JGeoRasterMeta getMetadataObject()
  {
    return m_metadata;
  }

  /**
   * Gets the owner of the table that holds this GeoRaster object.
   * @exception SQLException if it cannot be looked up
   */
  public String getSchemaName() throws SQLException
  {
    lookupLocation();
    return m_schemaName;
  }

  /**
   * Gets the table that holds this GeoRaster object.
   * @exception SQLException if it cannot be looked up
   */
  public String getGeoRasterTable() throws SQLException
  {
    lookupLocation();
    return m_geoRasterTable;
  }

  /**
   * Gets the column that holds this GeoRaster object.
   * @exception SQLException if it cannot be looked up
   */
  public String getGeoRasterColumn() throws SQLException
  {
    lookupLocation();
    return m_geoRasterColumn;
  }

  /**
   * Finds the table and column holding this object in the GeoRaster system
   * data, by its raster data table and raster id.
   */
  private void lookupLocation() throws SQLException
  {
    // The table name serves as the cache flag. A failed lookup leaves it null, so the next call
    // queries again.
    if (m_geoRasterTable != null)
      return;
    if (m_connection == null)
      throw new SQLException("The GeoRaster object has no connection");
    try (PreparedStatement ps = m_connection.prepareStatement(
             "select owner, table_name, column_name from all_sdo_geor_sysdata"
             + " where rdt_table_name = ? and raster_id = ?"))
    {
      // The raster data table name is upper-cased before matching, so "rdt_1" is looked up as
      // "RDT_1".
      ps.setString(1, m_rasterDataTable.toUpperCase());
      ps.setBigDecimal(2, m_rasterID);
      try (ResultSet rs = ps.executeQuery())
      {
        // Only the first matching row is used.
        if (!rs.next())
          throw new SQLException("GeoRaster object " + m_rasterDataTable + "/" + m_rasterID
                                 + " not found");
        m_schemaName = rs.getString(1);
        m_geoRasterTable = rs.getString(2);
        m_geoRasterColumn = rs.getString(3);
      }
    }
  }

  /**
   * Gets an object value returned by the driver as an oracle.sql.STRUCT.
   * @param obj a java.sql.Struct, or null
   */
  public static STRUCT getOracleSTRUCT(Object obj) throws SQLException
  {
    // Null passes through, and an existing STRUCT is returned unchanged. Any other object must be
    // a Struct, or a ClassCastException follows.
    if (obj == null || obj instanceof STRUCT)
      return (STRUCT)obj;
    Struct struct = (Struct)obj;
    // Builds a new STRUCT from the Struct's type name and attributes.
    return new STRUCT(struct.getSQLTypeName(), struct.getAttributes(), null);
  }

  /**
   * Gets an object value returned by the driver as a java.sql.Struct.
   * @param obj a java.sql.Struct, or null
   */
  public static Struct getOracleSTRUCTJS(Object obj)
  {
    // A plain cast: null returns null, and a non-Struct throws ClassCastException.
    return (Struct)obj;
  }
}
