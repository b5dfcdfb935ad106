/*
 * Carries one ground control point as a plain data holder. The point type and the cell and model
 * dimensions are fixed by the constructor. Every other field is set afterward through setters,
 * which do no checking against those dimensions.
 */
package oracle.spatial.georaster;

/**
 * The GCPPoint class holds a ground control point of a GeoRaster object: a
 * point whose cell coordinate (row, column, and optionally vertical) and model
 * coordinate (x, y, and optionally z) are both known.
 */
public class GCPPoint
{
  /**
   * Set only in the constructor; these three have no setters.
   */
  private final Integer m_type;
  private final Integer m_cellDimension;
  private final Integer m_modelDimension;
  private String m_ID;
  private String m_description;
  /**
   * Primitive coordinates read 0 until set. The wrapper fields (vertical, z, the RMS values,
   * status, ID and description) read null until set, so null marks an optional value that was
   * never given.
   */
  private double m_row;
  private double m_column;
  private Integer m_vertical;
  private double m_x;
  private double m_y;
  private Double m_z;
  private Double m_xRMS;
  private Double m_yRMS;
  private Double m_zRMS;
  private Integer m_status;

  /**
   * Constructs a GCPPoint.
   * @param type the point type, SpatialReferenceInfo.GCPPOINT_TYPE_CONTROLPOINT
   *             or GCPPOINT_TYPE_CHECKPOINT
   * @param cellDimension the number of cell coordinates, 2 or 3
   * @param modelDimension the number of model coordinates, 2 or 3
   */
  public GCPPoint(Integer type, Integer cellDimension, Integer modelDimension)
  {
    // Stored as given, null included; nothing checks that the dimensions are 2 or 3.
    m_type = type;
    m_cellDimension = cellDimension;
    m_modelDimension = modelDimension;
  }

  public Integer getGCPPointType() { return m_type; }
  public Integer getcellDimension() { return m_cellDimension; }
  public Integer getModelDimension() { return m_modelDimension; }

  public String getID() { return m_ID; }
  public void setID(String id) { m_ID = id; }
  public String getDescription() { return m_description; }
  public void setDescription(String description) { m_description = description; }
  public double getRow() { return m_row; }
  public void setRow(double row) { m_row = row; }
  public double getColumn() { return m_column; }
  public void setColumn(double column) { m_column = column; }
  public Integer getVertical() { return m_vertical; }
  public void setVertical(Integer vertical) { m_vertical = vertical; }
  public double getX() { return m_x; }
  public void setX(double x) { m_x = x; }
  public double getY() { return m_y; }
  public void setY(double y) { m_y = y; }
  public Double getZ() { return m_z; }
  public void setZ(Double z) { m_z = z; }
  public Double getXRMS() { return m_xRMS; }
  public void setXRMS(Double xRMS) { m_xRMS = xRMS; }
  public Double getYRMS() { return m_yRMS; }
  public void setYRMS(Double yRMS) { m_yRMS = yRMS; }
  public Double getZRMS() { return m_zRMS; }
  public void setZRMS(Double zRMS) { m_zRMS = zRMS; }
  /**
   * @return the point status, e.g. SpatialReferenceInfo.GCPPOINT_STATUS_MEASURED
   */
  public Integer getStatus() { return m_status; }
  public void setStatus(Integer status) { m_status = status; }
}
