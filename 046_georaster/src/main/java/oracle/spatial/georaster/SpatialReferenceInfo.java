/*
 * Holds the spatial reference part of a raster's metadata and uses it to convert coordinates
 * between cell space and model space. The state is filled from a DOM element by populateMetadata,
 * changed through the setters, setWorldFile, setFunctionFittingModel and the GCP methods, and
 * written back by getXMLString or getJSONString, which check required fields themselves. Point
 * conversions rescale pyramid-level cells about the raster's upper-left coordinate, then solve the
 * stored rational polynomial model: directly in the affine case, or through a
 * GeorFunctionalFittingModel built from the same fields. Geometry conversions first try PL/SQL
 * calls on the raster's own database row when the server's major version is 11 or higher.
 * Otherwise they run the point conversions over each vertex and use an sdo_cs.transform call to
 * change SRID. The polynomial and GCP submodels are created lazily by the first setter that needs
 * them, so until then their getters return null or -1.
 */
package oracle.spatial.georaster;

import java.sql.Struct;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.util.Util;
import oracle.sql.NUMBER;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This SpatialReferenceInfo class encapsulates the spatial reference information
 * associated with a GeoRaster object.
 *
 */
public class SpatialReferenceInfo
{
  /**
   * Axis names accepted by getSpatialResolution and setSpatialResolution. The comparison is exact
   * and case-sensitive, so "x" matches nothing: a read then returns null and a write is ignored.
   */
  public static final String MODEL_DIMENSION_X = "X";
  public static final String MODEL_DIMENSION_Y = "Y";
  public static final String MODEL_DIMENSION_Z = "Z";
  public static final String MODEL_DIMENSION_T = "T";
  public static final String MODEL_DIMENSION_S = "S";

  /**
   * Codes returned by getGeoreferenceType and also stored as the GCP model's FFMethod.
   * getGeoreferenceType only ever returns UNKNOWN, AFFINE, DLT or RPC. The GCP serializers map
   * each of the six non-zero codes to a name such as "Affine" or "QuadraticRational".
   */
  public static final int GEOREFERENCE_TYPE_UNKNOWN            = 0;  
  public static final int GEOREFERENCE_TYPE_AFFINE             = 1;  
  public static final int GEOREFERENCE_TYPE_DLT                = 2;  
  public static final int GEOREFERENCE_TYPE_RPC                = 3;  
  public static final int GEOREFERENCE_TYPE_QUADRATICPOLYNOMIAL= 4;  
  public static final int GEOREFERENCE_TYPE_CUBICPOLYNOMIAL    = 5;  
  public static final int GEOREFERENCE_TYPE_QUADRATICRATIONAL  = 6;  

  /**
   * GCP point kinds stored in GCPType.m_type. When parsed, any type attribute other than
   * "CheckPoint" (ignoring case) becomes CONTROLPOINT.
   */
  public static final int GCPPOINT_TYPE_CONTROLPOINT = 0;
  public static final int GCPPOINT_TYPE_CHECKPOINT   = 1;

  /**
   * GCP status codes. GCPType maps them to and from the names Measured, Removed, Estimated,
   * Validated and Invalid, and an unrecognised name leaves the status null.
   */
  public static final int GCPPOINT_STATUS_MEASURED   = 0;
  public static final int GCPPOINT_STATUS_REMOVED    = 1;
  public static final int GCPPOINT_STATUS_ESTIMATED  = 2;
  public static final int GCPPOINT_STATUS_VALIDATED  = 3;
  public static final int GCPPOINT_STATUS_INVALID    = 4;

  /**
   * Single-bit flags combined in m_modelType. populateMetadata ORs in one flag per modelType
   * element, so RigorousModel plus FunctionalFitting gives 1|4 = 5, and the serializers write one
   * modelType entry per set bit.
   */
  public static final int MDGRX_SRM_RIGOROUS      = 1;
  public static final int MDGRX_SRM_STOREDFUNC    = 2;
  public static final int MDGRX_SRM_FUNCFITTING   = 4;

  /**
   * Owning metadata object. It supplies the raster dimension sizes and upper-left coordinates used
   * for pyramid scaling, and the connection and table names used by the geometry conversions
   * through m_jGeoRaster.
   */
  private JGeoRasterMeta m_geoRasterMeta = null;
  
  private Boolean  m_isReferenced;
  /**
   * Set only when populateMetadata meets an empty isReferenced element. While m_isReferenced is
   * still false, getXMLString writes an empty element again instead of false, so that form
   * survives a read and write round trip.
   */
  private boolean  m_isReferencedDefault = false;
  private Boolean  m_isRectified;
  private Boolean  m_isOrthoRectified;
  private String   m_description;
  private Integer  m_SRID;
  private Integer  m_verticalSRID;
  private String   m_modelDimensionDescription;
  private ResolutionType  m_spatialResolution;
  private Double    m_spatialTolerance;
  /**
   * Only "CENTER", compared ignoring case, changes behaviour: the conversions then scale cell
   * centres between pyramid levels. Null or any other text is handled as corner.
   */
  private String   m_modelCoordinateLocation;  //CENTER OR CORNER

  /**
   * Zero means no modelType was loaded or set, and nothing is serialized for it.
   */
  private int  m_modelType; //bit mask
  /**
   * Created lazily by the first polynomial setter or by populateMetadata. While it is null, every
   * polynomial getter returns null.
   */
  private RationalPolynomialType m_polynomialModel;  
  private String   m_gcpTableName;
  /**
   * GCP model. It stays null until setGcpFFMethod, setGcpPoints, addGcpPoints or a
   * gcpGeoreferenceModel element creates it.
   */
  private GCPGeoreferenceType m_gcpGeoreferenceModel;
 

  /**
   * Creates the spatial reference info of the given metadata object.
   * 
   */
 protected SpatialReferenceInfo( JGeoRasterMeta geoRasterMeta)
 {
   // The owner must be stored before any coordinate conversion, because each conversion reads
   // raster info and the connection through it. initialize only resets the spatial fields and does
   // not touch the owner.
   m_geoRasterMeta = geoRasterMeta;
   initialize();
 }

  /**
    * Determines whether the GeoRaster object has been georeferenced
    * 
    * @return Returns
    *          true : The GeoRaster object is associated with a spatial reference system
    *          false: The GeoRaster object is not associated with a spatial reference system
    * 
    */
 public Boolean isReferenced(){return m_isReferenced;}
 
 /**
  * Sets the "Is Referenced" flag
  * 
  * @param referenced true: Specifies that the GeoRaster object is required to be associated with
  *                             a spatial reference system.
  *                   false: Specifies that the GeoRaster object is not required to be associated 
  *                             with a spatial reference system.
  * 
  */
 public void setReferenced( Boolean referenced){m_isReferenced=referenced;}

    /**
      * Determines whether the GeoRaster object has been rectified
      * 
      * @return Returns
      *          true : The GeoRaster object has been rectified
      *          false: The GeoRaster object has not been rectified
      * 
      */
 public Boolean isRectified(){return m_isRectified;}
 
 /**
  * Sets the "Is Rectified" flag
  * 
  * @param rectified true: Specifies that the GeoRaster object has been rectified
  *                 false: Specifies that the GeoRaster object has not been rectified
  * 
  */
 public void setRectified( Boolean rectified){m_isRectified=rectified;}

    /**
      * Determines whether the GeoRaster object has been orthoRectified
      * 
      * @return Returns
      *          true : The GeoRaster object has been orthoRectified
      *          false: The GeoRaster object has not been orthoRectified
      * 
      */
 public Boolean isOrthoRectified(){return m_isOrthoRectified;}
 
 /**
  * Sets the "Is OrthoRectified" flag
  * 
  * @param orthoRectified true: Specifies that the GeoRaster object has been orthoRectified
   *                      false: Specifies that the GeoRaster object has not been orthoRectified
  * 
  */
 public void setOrthoRectified( Boolean orthoRectified){m_isOrthoRectified=orthoRectified;}

 /**
  *  Gets the description of the spatial reference system.
  * 
  * @return Returns the description of the spatial reference system.
  * 
  */
 public String getDescription(){return m_description;}
 public void setDescription( String description){m_description=description;}

 /**
  * Gets the model SRID of the GeoRaster object
  */
 public Integer getModelSRID(){return m_SRID;}

 /**
  * Sets the model SRID of the GeoRaster object
  */
 public void setModelSRID( Integer SRID){m_SRID=SRID;}

 /**
  * Vertical SRID getter and setter. The setter is protected, unlike the public setter for the
  * model SRID, and populateMetadata also fills this field from a verticalSRID element.
  */
 public Integer getVerticalSRID(){return m_verticalSRID;}
 protected void setVerticalSRID( Integer verticalSRID){m_verticalSRID=verticalSRID;}

 /**
  * Gets the model dimension description of the GeoRaster object
  */
 public String getModelDimensionDescription(){return m_modelDimensionDescription;}

 /**
  * Sets the model dimension description of the GeoRaster object
  */
 public void setModelDimensionDescription( String modelDimensionDescription)
 {m_modelDimensionDescription=modelDimensionDescription;}

 /**
  * Gets the spatial resolution along the given model dimension.
  * @param axis It can be one of MODEL_DIMENSION_X,
  *                                 MODEL_DIMENSION_Y,
  *                                 MODEL_DIMENSION_Z,
  *                                 MODEL_DIMENSION_T,
  *                                 MODEL_DIMENSION_S
  */
 public Double getSpatialResolution( String axis)
 {
   // axis must be non-null, because equals is called on it. An unrecognised name returns null
   // rather than throwing. m_spatialResolution is created by initialize, so it is present for
   // every instance built through the constructor.
   if( axis.equals(MODEL_DIMENSION_X))
     return m_spatialResolution.m_xResolution;
   else if( axis.equals(MODEL_DIMENSION_Y))
     return m_spatialResolution.m_yResolution;
   else if( axis.equals(MODEL_DIMENSION_Z))
     return m_spatialResolution.m_zResolution;
   else if( axis.equals(MODEL_DIMENSION_T))
     return m_spatialResolution.m_tResolution;
   else if( axis.equals(MODEL_DIMENSION_S))
     return m_spatialResolution.m_sResolution;
   else
     return null;
 }

  /**
    * Computes the spatial resolutions along the two cell dimensions from the
    * model coordinates of the midpoints of the raster edges.
    *
    * @param level The pyramid level. A negative value returns the base resolutions.
    * @return The resolutions along the two cell dimensions.
    */

  public double[] computeSpatialResolutions(int level)
  {
    // Dimension 1 is used as the height and dimension 0 as the width. leftX and rightX are taken
    // at first coordinate ulX + width/2, and topY and bottomY at second coordinate ulY + height/2,
    // so each span crosses the raster's middle. The divisions by 2 are on longs, so a width of
    // 1001 gives 500.
    long height = m_geoRasterMeta.getRasterInfo().getDimensionSize(1);
    long width = m_geoRasterMeta.getRasterInfo().getDimensionSize(0);

    // A missing upper-left coordinate counts as 0, so the sample points stay inside the raster's
    // own cell range.
    long ulX= 0;
    if(m_geoRasterMeta.getRasterInfo().getULTCoordinate(0)!=null)
      ulX = m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);
    long ulY=0;
    if(m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
      ulY= m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);

    // Each pair of sample points lies on opposite edges along one cell axis, at base level 0.
    // leftX and rightX differ only in the second coordinate (0 versus height-1); topY and bottomY
    // differ only in the first (0 versus width-1). The object must be referenced, otherwise
    // getModelCoordinate returns null and indexing it below throws NullPointerException.
    double leftX []=
     m_geoRasterMeta.getSpatialReferenceInfo().getModelCoordinate( ulX + width/2,
                          ulY +0, (long)0);
    double topY[] =
      m_geoRasterMeta.getSpatialReferenceInfo().getModelCoordinate( ulX + 0,
                          ulY + height/2, (long)0);
    double rightX[]=
     m_geoRasterMeta.getSpatialReferenceInfo().getModelCoordinate( ulX + width/2,
                          ulY + height -1, (long)0);
    double bottomY[] =
      m_geoRasterMeta.getSpatialReferenceInfo().getModelCoordinate( ulX + width-1,
                          ulY + height/2, (long)0);
    // The model distance between each pair, divided by the number of cell steps between the
    // points, gives model units per cell. Example: with an affine model of 30 units per cell and a
    // height of 801, the points are 800 cells and 24000 units apart, so res[0] = 24000 / 800 = 30.
    // A width or height of 1 makes the divisor 0, giving Infinity or NaN.
    double res[]=new double[2];
    double xRatio =  rightX[0]-leftX[0];
    double yRatio =  rightX[1]-leftX[1];
    res[0] =  Math.sqrt( xRatio*xRatio + yRatio*yRatio) / ( height -1 );
    xRatio =  topY[0]-bottomY[0];
    yRatio =  topY[1]-bottomY[1];
    res[1] = Math.sqrt( xRatio*xRatio + yRatio*yRatio) / (width -1);

    // A negative level returns the base values. Level n multiplies both values by 2^n, which
    // matches the 2^level cell scaling used by getModelCoordinate: 30 at level 2 becomes 120.
    if( level <0)
      return res;
    res[0] = res[0]*Math.pow(2,level);
    res[1] = res[1]*Math.pow(2,level);

    return res;
  }

 /**
  * Mirror of getSpatialResolution. It writes the matching field of m_spatialResolution and does
  * nothing for an unrecognised axis. A null axis throws NullPointerException.
  */
 public void setSpatialResolution( String axis, Double resolution)
 {
   if( axis.equals(MODEL_DIMENSION_X))
     m_spatialResolution.m_xResolution = resolution;
   else if( axis.equals(MODEL_DIMENSION_Y))
     m_spatialResolution.m_yResolution = resolution;
   else if( axis.equals(MODEL_DIMENSION_Z))
     m_spatialResolution.m_zResolution = resolution;
   else if( axis.equals(MODEL_DIMENSION_T))
     m_spatialResolution.m_tResolution = resolution;
   else if( axis.equals(MODEL_DIMENSION_S))
     m_spatialResolution.m_sResolution = resolution;
 }

 /**
  * Gets the spatial tolerance
  */
 public  Double getSpatialTolerance(){return m_spatialTolerance;}

 /**
  * Sets the spatial tolerance
  */
 public void setSpatialTolerance( Double spatialTolerance)
 {
   m_spatialTolerance=spatialTolerance;
 }

 /**
  * Gets the model Coordinate location
  */
 public String getModelCoordinateLocation(){return m_modelCoordinateLocation;}

 /**
  * Sets the model Coordinate location
  *  It must be null or be a string with one of the following words:
  *    "CENTER"   indicates the coordinate applies at the center of the pixel
  *    "CORNER"  indicates the coordinate applies at the corner of the pixel.
  */
 public void setModelCoordinateLocation( String modelCoordinateLocation)
 {m_modelCoordinateLocation=modelCoordinateLocation;}

 /**
  * Gets the model Type, it is a bit mask.
  */
 public  int getModelType(){return m_modelType;}

 /**
  * Sets the model Type.
  * It can be any combination of below bit masks:
  * SpatialReferenceInfo.MDGRX_SRM_RIGOROUS
  * SpatialReferenceInfo.MDGRX_SRM_STOREDFUNC
  * SpatialReferenceInfo.MDGRX_SRM_FUNCFITTING
  */
 public void setModelType( int modelType)
 {m_modelType=modelType;}

 /**
  * The getters in this group return null while no polynomial model exists and do not create one,
  * so reading never changes state. Each paired setter creates the RationalPolynomialType on first
  * use, so the setters can be called in any order.
  */
 protected Double getPolynomialRowOff()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_rowOff;
 }
 /**
  * A freshly created model has four polynomials whose pType is 1 and whose other headers are null,
  * and all offsets and scales are null. It therefore fails validate and the serializers until
  * every required value has been set.
  */
 protected void setPolynomialRowOff(Double rowOff)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_rowOff=rowOff;
 }

 protected Double getPolynomialColumnOff()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_columnOff;
 }
 protected void setPolynomialColumnOff(Double columnOff)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_columnOff=columnOff;
 }

 protected Double getPolynomialXOff()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_xOff;
 }
 protected void setPolynomialXOff(Double xOff)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_xOff=xOff;
 }

 protected Double getPolynomialYOff()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_yOff;
 }
 protected void setPolynomialYOff(Double yOff)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_yOff=yOff;
 }

 protected Double getPolynomialZOff()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_zOff;
 }
 protected void setPolynomialZOff(Double zOff)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_zOff=zOff;
 }

 protected Double getPolynomialRowScale()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_rowScale;
 }
 protected void setPolynomialRowScale(Double rowScale)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_rowScale=rowScale;
 }

 protected Double getPolynomialColumnScale()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_columnScale;
 }
 protected void setPolynomialColumnScale(Double columnScale)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_columnScale=columnScale;
 }

 protected Double getPolynomialXScale()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_xScale;
 }
 protected void setPolynomialXScale(Double xScale)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_xScale=xScale;
 }

 protected Double getPolynomialYScale()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_yScale;
 }
 protected void setPolynomialYScale(Double yScale)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_yScale=yScale;
 }

 protected Double getPolynomialZScale()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_zScale;
 }
 protected void setPolynomialZScale(Double zScale)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_zScale=zScale;
 }

 protected Double getPolynomialRowRMS()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_rowRMS;
 }
 protected void setPolynomialRowRMS(Double rowRMS)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_rowRMS=rowRMS;
 }

 protected Double getPolynomialColumnRMS()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_columnRMS;
 }
 protected void setPolynomialColumnRMS(Double columnRMS)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_columnRMS=columnRMS;
 }

 protected Double getPolynomialTotalRMS()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_totalRMS;
 }
 /**
  * None of these four RMS getters has a setter in this class. The values they return can only come
  * from loaded metadata, and they are null when no model exists.
  */
 Double getPolynomialXRMS()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_xRMS;
 }
 Double getPolynomialYRMS()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_yRMS;
 }
 Double getPolynomialZRMS()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_zRMS;
 }
 Double getPolynomialModelTotalRMS()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_totalModelRMS;
 }
 protected void setPolynomialTotalRMS(Double totalRMS)
 {
   if( m_polynomialModel == null)
     m_polynomialModel= new RationalPolynomialType();
   m_polynomialModel.m_totalRMS=totalRMS;
 }

 /**
  * p polynomial accessors. getFunctionalFittingModel treats p as the row numerator, and
  * setWorldFile fills it with the row equation. The inner polynomials need no null check because
  * the RationalPolynomialType constructor always creates all four.
  */
 protected Integer get_pPolynomial_pType()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_pPolynomial.m_pType;
 }
 /**
  * Setting pType explicitly clears m_pTypeDefault, and pType is written by the serializers only
  * while that flag is false.
  */
 protected void set_pPolynomial_pType(Integer pType)
 {
   if(m_polynomialModel==null)
     m_polynomialModel = new RationalPolynomialType();
   m_polynomialModel.m_pPolynomial.m_pType=pType;
   m_polynomialModel.m_pPolynomial.m_pTypeDefault=false;
 }

 protected Integer get_pPolynomial_nVars()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_pPolynomial.m_nVars;
 }
 protected void set_pPolynomial_nVars( Integer nVars)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_pPolynomial.m_nVars=nVars;
 }

 protected Integer get_pPolynomial_order()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_pPolynomial.m_order;
 }
 protected void set_pPolynomial_order( Integer order)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_pPolynomial.m_order=order;
 }

 /**
  * nCoefficients is stored as given and is never compared with the size of the coefficient list.
  */
 protected Integer get_pPolynomial_nCoefficients()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_pPolynomial.m_nCoefficients;
 }
 protected void set_pPolynomial_polynomial_nCoefficients( Integer nCoefficients)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_pPolynomial.m_nCoefficients=nCoefficients;
 }
 /**
  * Returns the live Vector, not a copy, so changes made by the caller alter this model directly.
  */
 protected Vector get_pPolynomial_polynomialCoefficients()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_pPolynomial.m_polynomialCoefficients;
 }
 /**
  * Stores the caller's own Vector, so later changes the caller makes to it are seen here. Every
  * element must be a Double, because the serializers and the affine solve cast each one.
  */
 protected void set_pPolynomial_polynomialCoefficients( Vector polynomialCoefficients)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_pPolynomial.m_polynomialCoefficients=polynomialCoefficients;
 }

 /**
  * q polynomial accessors. getFunctionalFittingModel passes q as the row denominator, the divisor
  * of p, and setWorldFile sets it to the constant 1.
  */
 protected Integer get_qPolynomial_pType()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_qPolynomial.m_pType;
 }
 protected void set_qPolynomial_pType(Integer pType)
 {
   if(m_polynomialModel==null)
     m_polynomialModel = new RationalPolynomialType();
   m_polynomialModel.m_qPolynomial.m_pType=pType;
   m_polynomialModel.m_qPolynomial.m_pTypeDefault=false;
 }

 protected Integer get_qPolynomial_nVars()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_qPolynomial.m_nVars;
 }
 protected void set_qPolynomial_nVars( Integer nVars)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_qPolynomial.m_nVars= nVars;
 }

 protected Integer get_qPolynomial_order()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_qPolynomial.m_order;
 }
 protected void set_qPolynomial_order( Integer order)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_qPolynomial.m_order= order;
 }

 protected Integer get_qPolynomial_nCoefficients()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_qPolynomial.m_nCoefficients;
 }
 protected void set_qPolynomial_polynomial_nCoefficients( Integer nCoefficients)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_qPolynomial.m_nCoefficients=nCoefficients;
 }
 protected Vector get_qPolynomial_polynomialCoefficients()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_qPolynomial.m_polynomialCoefficients;
 }
 protected void set_qPolynomial_polynomialCoefficients( Vector polynomialCoefficients)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_qPolynomial.m_polynomialCoefficients=polynomialCoefficients;
 }

 /**
  * r polynomial accessors. r is the column numerator, which setWorldFile fills with the column
  * equation and which the affine solve in getModelCoordinate reads.
  */
 protected Integer get_rPolynomial_pType()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_rPolynomial.m_pType;
 }
 protected void set_rPolynomial_pType(Integer pType)
 {
   if(m_polynomialModel==null)
     m_polynomialModel = new RationalPolynomialType();
   m_polynomialModel.m_rPolynomial.m_pType=pType;
   m_polynomialModel.m_rPolynomial.m_pTypeDefault=false;
 }

 protected Integer get_rPolynomial_nVars()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_rPolynomial.m_nVars;
 }
 protected void set_rPolynomial_nVars( Integer nVars)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_rPolynomial.m_nVars= nVars;
 }

 protected Integer get_rPolynomial_order()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_rPolynomial.m_order;
 }
 protected void set_rPolynomial_order( Integer order)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_rPolynomial.m_order= order;
 }

 protected Integer get_rPolynomial_nCoefficients()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_rPolynomial.m_nCoefficients;
 }
 protected void set_rPolynomial_polynomial_nCoefficients( Integer nCoefficients)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_rPolynomial.m_nCoefficients=nCoefficients;
 }
 protected Vector get_rPolynomial_polynomialCoefficients()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_rPolynomial.m_polynomialCoefficients;
 }
 protected void set_rPolynomial_polynomialCoefficients( Vector polynomialCoefficients)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_rPolynomial.m_polynomialCoefficients=polynomialCoefficients;
 }

 /**
  * s polynomial accessors. s is the column denominator; setWorldFile sets it to the constant 1, so
  * the column equation reduces to r alone.
  */
 protected Integer get_sPolynomial_pType()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_sPolynomial.m_pType;
 }
 protected void set_sPolynomial_pType(Integer pType)
 {
   if(m_polynomialModel==null)
     m_polynomialModel = new RationalPolynomialType();
   m_polynomialModel.m_sPolynomial.m_pType=pType;
   m_polynomialModel.m_sPolynomial.m_pTypeDefault=false;
 }

 protected Integer get_sPolynomial_nVars()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_sPolynomial.m_nVars;
 }
 protected void set_sPolynomial_nVars( Integer nVars)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_sPolynomial.m_nVars= nVars;
 }

 protected Integer get_sPolynomial_order()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_sPolynomial.m_order;
 }
 protected void set_sPolynomial_order( Integer order)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_sPolynomial.m_order= order;
 }

 protected Integer get_sPolynomial_nCoefficients()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_sPolynomial.m_nCoefficients;
 }
 protected void set_sPolynomial_polynomial_nCoefficients( Integer nCoefficients)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_sPolynomial.m_nCoefficients=nCoefficients;
 }
 protected Vector get_sPolynomial_polynomialCoefficients()
 {
   return (m_polynomialModel == null) ? null : m_polynomialModel.m_sPolynomial.m_polynomialCoefficients;
 }
 protected void set_sPolynomial_polynomialCoefficients( Vector polynomialCoefficients)
 {
   if(m_polynomialModel==null)
     m_polynomialModel=new RationalPolynomialType();
   m_polynomialModel.m_sPolynomial.m_polynomialCoefficients=polynomialCoefficients;
 }

 /**
  * Returns -1 when no GCP model exists. If the model exists but its FFMethod was never set, the
  * null Integer is unboxed and throws NullPointerException.
  */
 public int getGcpFFMethod()
 {
   if( m_gcpGeoreferenceModel == null)
     return -1;
   return m_gcpGeoreferenceModel.m_FFMethod;
 }

 /**
  * Creates the GCP model if needed and stores any int. Only the codes 1 to 6 are given a name when
  * serialized.
  */
 public void setGcpFFMethod(int method)
 {
   if( m_gcpGeoreferenceModel != null)
   {
     m_gcpGeoreferenceModel.m_FFMethod=method;
   }
   else
   {
     m_gcpGeoreferenceModel = new GCPGeoreferenceType();
     m_gcpGeoreferenceModel.m_FFMethod=method;
   }
 }

 /**
  * Copies each stored GCPType into a new GCPPoint, so editing the returned points does not change
  * this object. Null entries stay null in the result. Returns null when there is no GCP model or
  * when it holds no points.
  */
 public Vector getGcpPoints()
 {
   if(m_gcpGeoreferenceModel == null)
     return null;

   Vector gcpDestList = new Vector();

   List<GCPType> lGcpList= m_gcpGeoreferenceModel.m_gcp;

   // The Vector copy constructor never yields null, so only the size test can trigger here. m_gcp
   // itself is never null, because GCPGeoreferenceType starts with an empty ArrayList and every
   // later assignment stores a new list.
   Vector gcpList = new Vector(lGcpList);
   if( gcpList==null || gcpList.size()==0)
     return null;

   for( int i=0; i< gcpList.size(); i++)
   {
     GCPPoint destPt=null;

     GCPType gcpSrcPt = (GCPType) gcpList.elementAt(i);
     if( gcpSrcPt !=null)
     {
       // The constructor takes the point type, cell dimension and model dimension; the remaining
       // fields are copied one by one below.
       destPt = new GCPPoint(gcpSrcPt.m_type, gcpSrcPt.m_cellDimension, gcpSrcPt.m_modelDimension);
       destPt.setID(gcpSrcPt.m_ID);
       destPt.setDescription(gcpSrcPt.m_description);
       destPt.setRow(gcpSrcPt.m_row);
       destPt.setColumn(gcpSrcPt.m_column);
       destPt.setVertical(gcpSrcPt.m_vertical);
       destPt.setX(gcpSrcPt.m_x);
       destPt.setY(gcpSrcPt.m_y);
       destPt.setZ(gcpSrcPt.m_z);
       destPt.setXRMS(gcpSrcPt.m_xRMS);
       destPt.setYRMS(gcpSrcPt.m_yRMS);
       destPt.setZRMS(gcpSrcPt.m_zRMS);
       destPt.setStatus(gcpSrcPt.m_status);
     }
     gcpDestList.add(destPt);
   }

   return gcpDestList;
 }

 /**
  * Add a vector of GCPPoints into the gcp list.
  * The existing gcps are removed.
  */
 public void setGcpPoints( Vector gcpSrcList)
 {
   // A null or empty list returns before anything changes, so this method cannot be used to clear
   // the existing points.
   if( gcpSrcList == null || gcpSrcList.size()<1)
    return;

   if( m_gcpGeoreferenceModel == null)
    m_gcpGeoreferenceModel = new GCPGeoreferenceType();

   // A fresh list replaces m_gcp only at the end. If an element is not a GCPPoint, the
   // ClassCastException leaves any existing points intact.
   List<GCPType> lGcpDestList= new Vector();

   for( int i=0; i< gcpSrcList.size(); i++)
   {
     GCPType gcpDestPt=null;

     GCPPoint gcpSrcPt = (GCPPoint) gcpSrcList.elementAt(i);
     if( gcpSrcPt !=null)
     {
       gcpDestPt=new GCPType();
       gcpDestPt.m_type=gcpSrcPt.getGCPPointType();
       gcpDestPt.m_cellDimension=gcpSrcPt.getcellDimension();
       gcpDestPt.m_modelDimension=gcpSrcPt.getModelDimension();
       gcpDestPt.m_ID=gcpSrcPt.getID();
       gcpDestPt.m_description=gcpSrcPt.getDescription();
       gcpDestPt.m_row=gcpSrcPt.getRow();
       gcpDestPt.m_column=gcpSrcPt.getColumn();
       gcpDestPt.m_vertical=gcpSrcPt.getVertical();
       gcpDestPt.m_x=gcpSrcPt.getX();
       gcpDestPt.m_y=gcpSrcPt.getY();
       gcpDestPt.m_z=gcpSrcPt.getZ();
       gcpDestPt.m_xRMS=gcpSrcPt.getXRMS();
       gcpDestPt.m_yRMS=gcpSrcPt.getYRMS();
       gcpDestPt.m_zRMS=gcpSrcPt.getZRMS();
       gcpDestPt.m_status=gcpSrcPt.getStatus();
     }
     // A null source element is kept as a null entry, so positions in the stored list match the
     // input.
     lGcpDestList.add(gcpDestPt);
   }

   m_gcpGeoreferenceModel.m_gcp=lGcpDestList;
 }

 /**
  * Add a vector of GCPPoints into the gcp list.
  * The existing gcps are not removed.
  */
 public void addGcpPoints( Vector gcpSrcList)
 {
   // Same conversion as setGcpPoints, but it starts from a copy of the current points and appends
   // the new ones after them. Example: two stored points plus three given points give five, in
   // that order. A null or empty input changes nothing.
   if( gcpSrcList == null || gcpSrcList.size()<1)
    return;

   if( m_gcpGeoreferenceModel == null)
    m_gcpGeoreferenceModel = new GCPGeoreferenceType();

   // Because the work is done on a copy, a failure part-way through leaves the stored list
   // unchanged; m_gcp is replaced only after the loop ends.
   Vector<GCPType> lGcpDestList=new Vector<GCPType>(
    m_gcpGeoreferenceModel.m_gcp);

   for( int i=0; i< gcpSrcList.size(); i++)
   {
     GCPType gcpDestPt=null;

     GCPPoint gcpSrcPt = (GCPPoint) gcpSrcList.elementAt(i);
     if( gcpSrcPt !=null)
     {
       gcpDestPt=new GCPType();
       gcpDestPt.m_type=gcpSrcPt.getGCPPointType();
       gcpDestPt.m_cellDimension=gcpSrcPt.getcellDimension();
       gcpDestPt.m_modelDimension=gcpSrcPt.getModelDimension();
       gcpDestPt.m_ID=gcpSrcPt.getID();
       gcpDestPt.m_description=gcpSrcPt.getDescription();
       gcpDestPt.m_row=gcpSrcPt.getRow();
       gcpDestPt.m_column=gcpSrcPt.getColumn();
       gcpDestPt.m_vertical=gcpSrcPt.getVertical();
       gcpDestPt.m_x=gcpSrcPt.getX();
       gcpDestPt.m_y=gcpSrcPt.getY();
       gcpDestPt.m_z=gcpSrcPt.getZ();
       gcpDestPt.m_xRMS=gcpSrcPt.getXRMS();
       gcpDestPt.m_yRMS=gcpSrcPt.getYRMS();
       gcpDestPt.m_zRMS=gcpSrcPt.getZRMS();
       gcpDestPt.m_status=gcpSrcPt.getStatus();
     }
     lGcpDestList.add(gcpDestPt);
   }

   m_gcpGeoreferenceModel.m_gcp=lGcpDestList;
 }

 public  String getGcpTableName(){return m_gcpTableName;}

 public void setGcpTableName(String gcpTableName)
 {
   m_gcpTableName=gcpTableName;
 }

 
 /**
  * Gets the functional fitting model associated with this GeoRaster instance
  * in the object cache.
  *
  * @return The functional fitting model
  *
  */
 public GeorFunctionalFittingModel getFunctionalFittingModel()
 {
   // Builds a new model on every call from the stored polynomial fields. A polynomial model with
   // coefficient vectors must exist, because calling size() on the null returned when there is
   // none throws NullPointerException.
   GeorFunctionalFittingModel model = new GeorFunctionalFittingModel();

   model.setRowOff( getPolynomialRowOff());
   model.setRowScale( getPolynomialRowScale());
   model.setRowRMS( getPolynomialTotalRMS());
   model.setColumnOff( getPolynomialColumnOff());
   model.setColumnScale( getPolynomialColumnScale());
   model.setColumnRMS( getPolynomialColumnRMS());
   model.setXOff( getPolynomialXOff());
   model.setXScale( getPolynomialXScale());
   model.setYOff( getPolynomialYOff());
   model.setYScale( getPolynomialYScale());
   model.setZOff( getPolynomialZOff());
   model.setZScale( getPolynomialZScale());
   model.setTotalRMS( getPolynomialTotalRMS());

   // Each of the four vectors is laid out as [pType, nVars, order, nCoefficients, coefficient0,
   // coefficient1, ...]. setFunctionFittingModel reads the same layout back, with the coefficients
   // starting at index 4. Example: an affine row numerator becomes [1, 2, 1, 3, c0, c1, c2].
   Vector rowNum = new Vector();
   rowNum.add( get_pPolynomial_pType());
   rowNum.add( get_pPolynomial_nVars());
   rowNum.add( get_pPolynomial_order());
   rowNum.add( get_pPolynomial_nCoefficients());
   Vector rowNumCoeffs = get_pPolynomial_polynomialCoefficients();
   for( int i=0; i< rowNumCoeffs.size(); i++)
    rowNum.add( rowNumCoeffs.elementAt(i));
   model.setRowNumerator(rowNum);

   // q is passed as the row denominator, then r as the column numerator and s as the column
   // denominator, matching the names of the model setters.
   Vector rowDen = new Vector();
   rowDen.add( get_qPolynomial_pType());
   rowDen.add( get_qPolynomial_nVars());
   rowDen.add( get_qPolynomial_order());
   rowDen.add( get_qPolynomial_nCoefficients());
   Vector rowDenCoeffs = get_qPolynomial_polynomialCoefficients();
   for( int i=0; i< rowDenCoeffs.size(); i++)
    rowDen.add( rowDenCoeffs.elementAt(i));
   model.setRowDenominator(rowDen);

   Vector colNum = new Vector();
   colNum.add( get_rPolynomial_pType());
   colNum.add( get_rPolynomial_nVars());
   colNum.add( get_rPolynomial_order());
   colNum.add( get_rPolynomial_nCoefficients());
   Vector colNumCoeffs = get_rPolynomial_polynomialCoefficients();
   for( int i=0; i< colNumCoeffs.size(); i++)
    colNum.add( colNumCoeffs.elementAt(i));
   model.setColNumerator(colNum);

   Vector colDen = new Vector();
   colDen.add( get_sPolynomial_pType());
   colDen.add( get_sPolynomial_nVars());
   colDen.add( get_sPolynomial_order());
   colDen.add( get_sPolynomial_nCoefficients());
   Vector colDenCoeffs = get_sPolynomial_polynomialCoefficients();
   for( int i=0; i< colDenCoeffs.size(); i++)
    colDen.add( colDenCoeffs.elementAt(i));
   model.setColDenominator(colDen);

   return model;
 }

  
  /**
   * Set world file parameters into the polynomial model.
   * The existing polynomial model values will be overwritten.
   *
   * This method is designed for GeoRaster in the object-cache, it does not
   * perform any database operations.
   *
   * @param rotationX The A parameter in the world file.
   * @param rotationY The B parameter in the world file.
   * @param rotationZ The C parameter in the world file.
   * @param rotationT The D parameter in the world file.
   * @param translationX The E parameter in the world file.
   * @param translationY The F parameter in the world file.
   */

  public void setWorldFile(double  rotationX,
                           double  rotationY,
                           double  rotationZ,
                           double  rotationT,
                           double  translationX,
                           double  translationY
                               ) throws GeoRasterException
  {
    // All ten offsets and scales are written first, replacing earlier values, so validate's
    // required-field checks pass afterwards. The RMS values, the isReferenced flag and the SRID
    // are left as they were.
    setPolynomialRowOff(0.0);
    setPolynomialRowScale(1.0);
    setPolynomialColumnOff(0.0);
    setPolynomialColumnScale(1.0);
    setPolynomialXOff(0.0);
    setPolynomialXScale(1.0);
    setPolynomialYOff(0.0);
    setPolynomialYScale(1.0);
    setPolynomialZOff(0.0);
    setPolynomialZScale(1.0);

    // Inverse of (A B, D E) is (E -B, -D A)/(AE - BD)
    double  denominator = rotationX*translationX - rotationY*rotationT;
    // A zero determinant means the world-file matrix has no inverse and no cell equations exist,
    // so GeoRasterException is thrown before any polynomial changes. The offsets and scales above
    // have already been overwritten by then.
    if( denominator == 0.0)
      throw new GeoRasterException("-13464;The specified World File has incorrect parameters");
    // Together with the r coefficients below, colConst gives col = (E*x - B*y - (C*E - B*F)) /
    // (A*E - B*D). This is the first row of the inverse, applied to (x - C, y - F).
    double  colConst = rotationZ*translationX - rotationY*translationY;

    // r gets order 1 in two variables with three coefficients, ordered [constant, x, y]. Example:
    // A=30, B=0, C=1000, D=0, E=-30, F=5000 give a denominator of -900 and coefficients [-33.33,
    // 0.0333, 0], so x = 1000 maps to column 0.
    set_rPolynomial_pType(1);
    set_rPolynomial_nVars(2);
    set_rPolynomial_order(1);
    set_rPolynomial_polynomial_nCoefficients(3);
    Vector v1 = new  Vector();
    v1.add( -colConst / denominator);
    v1.add( translationX / denominator);
    v1.add( -rotationY / denominator);
    set_rPolynomial_polynomialCoefficients(v1);

    // s is the constant polynomial 1 (no variables, order 0, one coefficient), so the column needs
    // no division. q is set the same way below.
    set_sPolynomial_pType(1);
    set_sPolynomial_nVars(0);
    set_sPolynomial_order(0);
    set_sPolynomial_polynomial_nCoefficients(1);
    v1 = new  Vector();
    v1.add( 1.0);
    set_sPolynomial_polynomialCoefficients(v1);

    // rowConst gives row = (A*y - D*x + (C*D - A*F)) / (A*E - B*D). With the example values,
    // rowConst = -150000 and the coefficients are [166.67, 0, -0.0333], so y = 5000 maps to row 0.
    double  rowConst = rotationZ*rotationT - rotationX*translationY;

    set_pPolynomial_pType(1);
    set_pPolynomial_nVars(2);
    set_pPolynomial_order(1);
    set_pPolynomial_polynomial_nCoefficients(3);
    v1 = new  Vector();
    v1.add( rowConst / denominator);
    v1.add( -rotationT / denominator);
    v1.add( rotationX / denominator);
    set_pPolynomial_polynomialCoefficients(v1);

    // With p and r of order 1 in two variables and q and s of order 0, getGeoreferenceType
    // classifies the result as AFFINE, so getModelCoordinate uses its direct two-equation solve
    // for it.
    set_qPolynomial_pType(1);
    set_qPolynomial_nVars(0);
    set_qPolynomial_order(0);
    set_qPolynomial_polynomial_nCoefficients(1);
    v1 = new  Vector();
    v1.add( 1.0);
    set_qPolynomial_polynomialCoefficients(v1);

  } //void setWorldFile()




  /**
   * Set reference system parameters from a functional fitting model.
   *
   * This method is designed for GeoRaster in the object-cache, it does not
   * perform any database operations.
   *
   * @param model The spatial reference model to apply.
   */
  public void setFunctionFittingModel( GeorFunctionalFittingModel model)
  {
    // Copies the offsets and scales, then unpacks each of the four vectors using the layout that
    // getFunctionalFittingModel produces. model must be non-null, and the header entries must be
    // Integer objects or the casts throw ClassCastException. A vector with fewer than four entries
    // throws ArrayIndexOutOfBoundsException.
    setPolynomialRowOff( model.getRowOff());
    setPolynomialRowScale( model.getRowScale());
    setPolynomialRowRMS( model.getTotalRMS());
    setPolynomialColumnOff( model.getColumnOff());
    setPolynomialColumnScale( model.getColumnScale());
    setPolynomialColumnRMS( model.getColumnRMS());
    setPolynomialXOff( model.getXOff());
    setPolynomialXScale( model.getXScale());
    setPolynomialYOff( model.getYOff());
    setPolynomialYScale( model.getYScale());
    setPolynomialZOff( model.getZOff());
    setPolynomialZScale( model.getZScale());
    setPolynomialTotalRMS( model.getTotalRMS());

    Vector rowNumerator=model.getRowNumerator();
    set_pPolynomial_pType((Integer)rowNumerator.elementAt(0));
    set_pPolynomial_nVars((Integer)rowNumerator.elementAt(1));
    set_pPolynomial_order((Integer)rowNumerator.elementAt(2));
    set_pPolynomial_polynomial_nCoefficients((Integer)rowNumerator.elementAt(3));
    // Coefficients start at index 4 and are copied into a new Vector, so later changes to the
    // model's vector do not reach this object. A vector of exactly four entries gives an empty
    // coefficient list.
    Vector pCoefficients= new  Vector();
    for( int i=4; i< rowNumerator.size(); i++)
      pCoefficients.add( rowNumerator.elementAt(i));
    set_pPolynomial_polynomialCoefficients(pCoefficients);

    Vector rowDenominator = model.getRowDenominator();
    set_qPolynomial_pType((Integer)rowDenominator.elementAt(0));
    set_qPolynomial_nVars((Integer)rowDenominator.elementAt(1));
    set_qPolynomial_order((Integer)rowDenominator.elementAt(2));
    set_qPolynomial_polynomial_nCoefficients((Integer)rowDenominator.elementAt(3));
    Vector qCoefficients= new  Vector();
    for( int i=4; i< rowDenominator.size(); i++)
      qCoefficients.add( rowDenominator.elementAt(i));
    set_qPolynomial_polynomialCoefficients(qCoefficients);

    Vector colNumerator=model.getColNumerator();
    set_rPolynomial_pType((Integer)colNumerator.elementAt(0));
    set_rPolynomial_nVars((Integer)colNumerator.elementAt(1));
    set_rPolynomial_order((Integer)colNumerator.elementAt(2));
    set_rPolynomial_polynomial_nCoefficients((Integer)colNumerator.elementAt(3));
    Vector rCoefficients= new  Vector();
    for( int i=4; i< colNumerator.size(); i++)
      rCoefficients.add( colNumerator.elementAt(i));
    set_rPolynomial_polynomialCoefficients(rCoefficients);

    Vector colDenominator = model.getColDenominator();
    set_sPolynomial_pType((Integer)colDenominator.elementAt(0));
    set_sPolynomial_nVars((Integer)colDenominator.elementAt(1));
    set_sPolynomial_order((Integer)colDenominator.elementAt(2));
    set_sPolynomial_polynomial_nCoefficients((Integer)colDenominator.elementAt(3));
    Vector sCoefficients= new  Vector();
    for( int i=4; i< colDenominator.size(); i++)
      sCoefficients.add( colDenominator.elementAt(i));
    set_sPolynomial_polynomialCoefficients(sCoefficients);

  }// setFunctionFittingModel


  /**
   * Get the georeference types of the georeference parameters.
   *
   * @return The type.
   */
  public int getGeoreferenceType() 
  {
    // The p, q, r and s headers are unboxed into int before any test runs. A polynomial model must
    // therefore exist, and all twelve pType, nVars and order values must be non-null, including
    // ones the affine test does not compare, such as qVars. Otherwise NullPointerException is
    // thrown.
    int pType = get_pPolynomial_pType();
    int qType = get_qPolynomial_pType();
    int rType = get_rPolynomial_pType();
    int sType = get_sPolynomial_pType();

    int pVars = get_pPolynomial_nVars();
    int qVars = get_qPolynomial_nVars();
    int rVars = get_rPolynomial_nVars();
    int sVars = get_sPolynomial_nVars();

    int pOrder = get_pPolynomial_order();
    int qOrder = get_qPolynomial_order();
    int rOrder = get_rPolynomial_order();
    int sOrder = get_sPolynomial_order();

    // Affine  = [ 1 2 x; 1 2 y; 0; 0 ]
    if ( (pType == 1 || pType == 2)  && (pVars == 2 && pOrder == 1) 
        && (qType == 1 || qType == 2) && (qOrder == 0) 
        && (rType == 1 || rType == 2) && (rVars == 2 && rOrder == 1) 
        && (sType == 1 || sType == 2) && (sOrder == 0) )
      return GEOREFERENCE_TYPE_AFFINE;

    // DLT = [ 1 2 x y z; 1 2 x y z; 1 2 x y z; 1 2 x y z ]
    if ( (pType == 1 || pType == 2)  && (pVars == 3 && pOrder == 1) 
        && ( qType == 1 || qType == 2) && (qVars == 3 && qOrder == 1) 
        && (rType == 1 || rType == 2) && (rVars == 3 && rOrder == 1) 
        && (sType == 1 || sType == 2) && (sVars == 3 && sOrder == 1) )
      return GEOREFERENCE_TYPE_DLT;

    // RPC = [ 1 3 x3 y3 z3; 1 3 x3 y3 z3; 1 3 x3 y3 z3; 1 3 x3 y3 z3]
    if ( pType == 1 && pVars == 3 && pOrder == 3
         && qType == 1 && qVars == 3 && qOrder == 3
         && rType == 1 && rVars == 3 && rOrder == 3
         && sType == 1 && sVars == 3 && sOrder == 3 )
      return GEOREFERENCE_TYPE_RPC;

    // The three tests are disjoint. AFFINE needs p and r of order 1 in two variables, with q and s
    // of order 0. DLT needs all four of order 1 in three variables. RPC needs all four of order 3
    // in three variables, with pType exactly 1. Any other combination, including quadratic and
    // cubic forms, falls through to UNKNOWN.
    return GEOREFERENCE_TYPE_UNKNOWN;
  }


  /**
   * Transform the coordinate from the image space to model space.
   * It will only succeed when the GeoRaster object is referenced.
   * @param  cellX The x component of the cell coordinate.
   * @param  cellY The y component of the cell coordinate.
   * @param  rasterLevel Specify the level# of the pyramid, 0 for the base level.
   * @return Returns the x and y components of the transformed coordinate.
   *         Null means an unexpected error.
   */
  public double[]  getModelCoordinate( double cellX, double cellY, long rasterLevel)
  {
    // isReferenced() returns the Boolean field, so a null flag (nothing loaded or set) throws
    // NullPointerException when it is negated here. A negative level returns null.
    if( !isReferenced() || rasterLevel < 0)
      return null;

    // levelSample = 2^rasterLevel, the number of base cells per level cell along each axis. It is
    // an int, so levels of 31 or more overflow it.
    int levelSample = 1;
    for( int i=0; i< rasterLevel; i++)
      levelSample *=2;

    // transform to global image coordinate
    if( m_modelCoordinateLocation != null && m_modelCoordinateLocation.equalsIgnoreCase("CENTER"))
    {
      // Centre mode maps a level cell centre to the base cell centre about the upper-left
      // coordinate: subtract it, apply (c+0.5)*s-0.5, then add it back. Example: upper-left 100,
      // cellX 103 at level 1 gives (3+0.5)*2-0.5+100 = 106.5. A null upper-left coordinate is
      // treated as 0.
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cellX -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);
      cellX = (cellX+0.5)*levelSample -0.5;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cellX += m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);

      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cellY -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
      cellY = (cellY+0.5)*levelSample -0.5;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cellY += m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
    }
    else
    {
      // Corner mode scales the offset from the upper-left coordinate directly. With the same
      // numbers, (103-100)*2+100 = 106.
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cellX -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);
      cellX = cellX*levelSample;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cellX += m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);

      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cellY -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
      cellY = cellY*levelSample;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cellY += m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
    }

    // The affine shortcut solves the p and r equations for model x and y using only the three
    // coefficients of each. The offsets, scales and the q and s constants are not read on this
    // path. Every other type goes through GeorFunctionalFittingModel.
    if( getGeoreferenceType() == GEOREFERENCE_TYPE_AFFINE)
    {
      double[]  mc = new double[2];
      // Solve the two affine cell equations for the model coordinate
      Vector coeff = get_pPolynomial_polynomialCoefficients();
      // Coefficients are [constant, x, y], so row = A1 + B1*x + C1*y and column = A2 + B2*x +
      // C2*y. cellX is used as the row value and cellY as the column value. Each element must be a
      // Double for the casts.
      double  A1 = (Double)coeff.elementAt(0);
      double  B1 = (Double)coeff.elementAt(1);
      double  C1 = (Double)coeff.elementAt(2);

      coeff = get_rPolynomial_polynomialCoefficients();
      double  A2 = (Double)coeff.elementAt(0);
      double  B2 = (Double)coeff.elementAt(1);
      double  C2 = (Double)coeff.elementAt(2);

      // D is the determinant of the two equations. When it is zero the equations give no unique
      // model point, so null is returned.
      double  D =  (B1 * C2 - C1 * B2);
      if( D ==0)
        return null;
      // Cramer's rule. Example: A1=100, B1=0, C1=-1 and A2=-50, B2=1, C2=0 give D = 1. Then
      // cellX=10, cellY=20 yield mc[0] = (20 - (-50)) / 1 = 70 and mc[1] = (10 - 100) / -1 = 90;
      // check: 100 - 90 = 10 and 70 - 50 = 20.
      mc[0] =  ( C2 * cellX - C1 * cellY - (A1*C2 - C1*A2 ) ) / D;
      mc[1] =  ( B2 * cellX - B1 * cellY - (A1*B2 - B1*A2 ) ) / -D;
      return  mc;
    }
    else
    {
      // For non-affine types, a new fitting model is built from the stored fields on every call,
      // and its inverseTransform2D result is returned as is.
      GeorFunctionalFittingModel ff = getFunctionalFittingModel();
      return ff.inverseTransform2D( cellX, cellY);
    }
  }

  /**
   * Transform the coordinate from the image space to model space.
   * @param  cellX The x component of the cell coordinate.
   * @param  cellY The y component of the cell coordinate.
   * @param  rasterLevel Specify the level# of the pyramid, 0 for the base level.
   * @param  elevation The z component of the model coordinate.
   * @return Returns the x and y components of the transformed coordinate.
   *         Null means an unexpected error.
   */
  public double[]  getModelCoordinate( double cellX, double cellY, long rasterLevel, double elevation)
  {
    // Same level and upper-left scaling as the three-argument form, but without the affine
    // shortcut: every model type goes through inverseTransform3D, with elevation as the model z.
    if( !isReferenced() || rasterLevel < 0)
      return null;

    int levelSample = 1;
    for( int i=0; i< rasterLevel; i++)
      levelSample *=2;

    // transform to global image coordinate
    if( m_modelCoordinateLocation != null && m_modelCoordinateLocation.equalsIgnoreCase("CENTER"))
    {
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cellX -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);
      cellX = (cellX+0.5)*levelSample -0.5;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cellX += m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);

      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cellY -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
      cellY = (cellY+0.5)*levelSample -0.5;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cellY += m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
    }
    else
    {
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cellX -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);
      cellX = cellX*levelSample;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cellX += m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);

      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cellY -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
      cellY = cellY*levelSample;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cellY += m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
    }

    GeorFunctionalFittingModel ff = getFunctionalFittingModel();
    return ff.inverseTransform3D( cellX, cellY, elevation);
  }

 /**
   * Transform the coordinate from the image space to model space.
   * It will only succeed when the GeoRaster object is referenced.
  * @param  geom The geometry that is in image space (srid is 0)
  * @param  rasterLevel Specify the level# of the pyramid, 0 for the base level.
  * @param  modelSRID The srid parameter is the target projection of the computed coordinate.
  * @return Returns the transformed geometry. 
  *         Null means an unexpected error.
  */
  public  JGeometry getModelCoordinate(JGeometry geom, int rasterLevel, int modelSRID)
    throws Exception
  {
    // All three checks throw before any database work. The object must be referenced (a null flag
    // throws NullPointerException), the input must be in cell space with SRID 0, and the target
    // SRID must be positive.
    if( !isReferenced() )
      throw new  GeoRasterException("The GeoRaster object is not GeoReferenced.");

    if( geom.getSRID()!=0)
      throw new  GeoRasterException("The geometry is not in the cell space.");

    if( modelSRID<=0)
      throw new  GeoRasterException("Invalid target SRID.");

    OracleCallableStatement ps = null;

    // Database path: on servers with major version 11 or higher, SDO_GEOR.getModelCoordinate does
    // the conversion on the raster row itself. The row is found by raster id and by the
    // upper-cased raster data table name.
    JGeoRaster jGeoRaster =  m_geoRasterMeta.m_jGeoRaster;
    try{
      java.sql.DatabaseMetaData mtDataDef = jGeoRaster.getConnection().getMetaData();
      if( mtDataDef.getDatabaseMajorVersion() >=11)
      {
        OracleConnection  conn = (OracleConnection)jGeoRaster.getConnection();
        // Table, schema and column names pass through the Util helpers before being concatenated
        // into the PL/SQL text, because identifiers cannot be bound as parameters. rasterLevel is
        // an int and is inlined as a plain number.
        String georTable = Util.enquoteTableName(conn,
            jGeoRaster.getGeoRasterTable());
        String georSchema = Util.enquoteNameSQLName(conn,
            jGeoRaster.getSchemaName(), false);
        String georColumn = Util.enquoteTableName(conn,
            jGeoRaster.getGeoRasterColumn());
        ps = (OracleCallableStatement)conn.prepareCall(
          "declare\n"
       +"   geor  sdo_georaster;\n"
       +"begin \n"
       +"   select a."
          + georColumn
          + " into geor from "
          + georSchema
          + "."
          + georTable
          + " a where a." + georColumn + ".rasterid=?"
          + "  and a." + georColumn
          + ".rasterdatatable =?"
       +";\n"
       +"   SDO_GEOR.getModelCoordinate(geor,"
       + rasterLevel
       +",?,?)"
       + ";\nend;\n");
        // Binds: 1 raster id, 2 raster data table, 3 input geometry, 4 output geometry registered
        // as MDSYS.SDO_GEOMETRY. The target SRID is not passed on this path, so the result is in
        // whatever SRID the database function produces.
        ps.setDouble(1, jGeoRaster.getRasterID().doubleValue());
        ps.setString(2, jGeoRaster.getRasterDataTable().toUpperCase());
        ps.setObject(3, JGeometry.storeJS(geom, conn));
        ps.registerOutParameter(4, java.sql.Types.STRUCT, "MDSYS.SDO_GEOMETRY" );
        ps.executeQuery();
        Object objResult = ps.getObject(4);
        // The database result is returned at once, skipping the local computation below. The
        // finally block still runs and closes the statement.
        geom = JGeometry.loadJS(JGeoRaster.getOracleSTRUCTJS(objResult));
        ps.close();
        return geom;
      }
    }
    catch( Exception ex)
    {
      // Any failure on the database path returns null. ps is still null if the failure came before
      // prepareCall; close then throws NullPointerException, which is swallowed here and again in
      // finally.
      try{
        ps.close();
      }catch( Exception ex1)
      {
      }
      return null;
    }
    finally{
      try {
      ps.close();
      } catch (Exception ex) {
      }
    }


    int samples = 1;
    for( int i=0; i< rasterLevel; i++)
      samples *=2;
    // Local path for older servers. Ordinates are read as consecutive x,y pairs and overwritten in
    // place, each converted by the three-argument getModelCoordinate at this level. A vertex whose
    // conversion returns null keeps its cell values.
    double[] ords = geom.getOrdinatesArray();
    double[] retOrds = new double[2];

    for( int i=0; i<ords.length/2; i++)
    {
      retOrds = getModelCoordinate(ords[i*2], ords[i*2+1],rasterLevel);
      if( retOrds != null)
      {
        ords[i*2] = retOrds[0];
        ords[i*2+1] = retOrds[1];
      }
    }//for i

    // The result is rebuilt as a linear polygon in the raster's model SRID, whatever the input
    // geometry type was. A missing model SRID throws.
    if( m_geoRasterMeta.getSpatialReferenceInfo().getModelSRID() == null)
      throw new  GeoRasterException("The GeoRaster object is not GeoReferenced.");
    int modelSrid = m_geoRasterMeta.getSpatialReferenceInfo().getModelSRID();
    geom = JGeometry.createLinearPolygon( ords, 2, modelSrid);

    // When the target equals the model SRID, no database call is needed. Otherwise
    // mdsys.sdo_cs.transform converts the polygon, and any failure there returns null.
    if( modelSrid == modelSRID)
      return geom;

    JGeometry retGeom;
    try{
      OracleConnection  conn = (OracleConnection)m_geoRasterMeta.m_jGeoRaster.getConnection();
      ps = (OracleCallableStatement)conn.prepareCall(
       "declare\n"
      +"  geometry  sdo_geometry;\n"
      +"begin\n"
      +"    geometry:=mdsys.sdo_cs.transform(?,2,?);\n"
      +"    ?:=geometry;\n"
      +"end;");
      ps.setObject(1, JGeometry.storeJS(geom, conn));
      ps.setInt(2, modelSRID);
      ps.registerOutParameter(3, java.sql.Types.STRUCT, "MDSYS.SDO_GEOMETRY" );
      ps.executeQuery();

      Struct result = (Struct)ps.getObject(3);
      retGeom = JGeometry.loadJS(result);
      ps.close();
      return retGeom;
    }
    catch(Exception ex)
    {
      try {
        ps.close();
      } catch (Exception ex1) {
      }
      return null;
    }
    finally{
      try {
        ps.close();
      } catch (Exception ex) {
      }
    }
  }


  public JGeometry getModelCoordinate(JGeometry geom,
                                      int rasterLevel,
                                      int modelSRID,
                                      double elevation)
          throws Exception
  {
   // Same three preconditions as the three-argument geometry form, checked before any database
   // work.
   if (!isReferenced())
    throw new GeoRasterException("The GeoRaster object is not GeoReferenced.");

   if (geom.getSRID() != 0)
    throw new GeoRasterException("The geometry is not in the cell space.");

   if (modelSRID <= 0)
    throw new GeoRasterException("Invalid target SRID.");


   OracleCallableStatement ps = null;

    JGeoRaster jGeoRaster =  m_geoRasterMeta.m_jGeoRaster;
    try{
      java.sql.DatabaseMetaData mtDataDef = jGeoRaster.getConnection().getMetaData();
      // Same database path as the three-argument form, except that the elevation is also passed to
      // SDO_GEOR.getModelCoordinate as a NUMBER bound to parameter 5.
      if( mtDataDef.getDatabaseMajorVersion() >=11)
      {
        OracleConnection  conn = (OracleConnection)jGeoRaster.getConnection();
        String georTable = Util.enquoteTableName(conn,
            jGeoRaster.getGeoRasterTable());
        String georSchema = Util.enquoteNameSQLName(conn,
            jGeoRaster.getSchemaName(), false);
        String georColumn = Util.enquoteTableName(conn,
            jGeoRaster.getGeoRasterColumn());
        ps = (OracleCallableStatement)conn.prepareCall(
          "declare\n"
       +"   geor  sdo_georaster;\n"
       +"begin \n"
       +"   select a."
          + georColumn
          + " into geor from "
          + georSchema
          + "."
          + georTable
          + " a where a." + georColumn + ".rasterid=?"
          + "  and a." + georColumn
          + ".rasterdatatable =?"
       +";\n"
       +"   SDO_GEOR.getModelCoordinate(geor,"
       + rasterLevel
       +",?,?,?)"
       + ";\nend;\n");

        // Binds: 1 raster id, 2 raster data table, 3 input geometry, 4 output geometry, 5
        // elevation. The output is converted through getOracleSTRUCT here rather than
        // getOracleSTRUCTJS.
        ps.setDouble(1, jGeoRaster.getRasterID().doubleValue());
        ps.setString(2, jGeoRaster.getRasterDataTable().toUpperCase());
        ps.setObject(3, JGeometry.storeJS(geom, conn));
        ps.registerOutParameter(4, java.sql.Types.STRUCT, "MDSYS.SDO_GEOMETRY" );
        ps.setNUMBER(5, new NUMBER(elevation));
        ps.executeQuery();
        Object objResult = ps.getObject(4);
        geom = JGeometry.loadJS(JGeoRaster.getOracleSTRUCT(objResult));
        ps.close();
        return geom;
      }
    }
    catch( Exception ex)
    {
      // Unlike the three-argument form, a failure here does not return null: the exception is
      // swallowed, and the local computation below runs instead.
      try{
        ps.close();
      }catch( Exception ex1)
      {
      }
    }
    finally{
      try {
      ps.close();
      } catch (Exception ex) {
      }
    }




   int samples = 1;

   for (int i=0; i < rasterLevel; i++)
    samples *= 2;

   // The local path converts each x,y pair with the four-argument getModelCoordinate, so every
   // vertex uses the same elevation. Vertices that fail keep their cell values.
   double[] ords = geom.getOrdinatesArray();
   double[] retOrds = new double[2];


   for (int i=0; i < ords.length / 2; i++)
   {
    retOrds = getModelCoordinate(ords[i * 2], ords[i * 2 + 1], rasterLevel,elevation);
    if (retOrds != null)
    {
     ords[i * 2] = retOrds[0];
     ords[i * 2 + 1] = retOrds[1];
    }
   }


   if (m_geoRasterMeta.getSpatialReferenceInfo().getModelSRID() == null)
    throw new GeoRasterException("The GeoRaster object is not GeoReferenced.");

   // Builds a linear polygon in the model SRID and, when the target SRID differs, transforms it in
   // the database. A failure during that transform returns null.
   int modelSrid = m_geoRasterMeta.getSpatialReferenceInfo().
                               getModelSRID().intValue();
   geom = JGeometry.createLinearPolygon(ords, 2, modelSrid);

   if (modelSrid == modelSRID)
    return geom;


   JGeometry retGeom;

   try
   {
    OracleConnection conn = (OracleConnection) m_geoRasterMeta.m_jGeoRaster.
                            getConnection();

    ps = (OracleCallableStatement) conn.prepareCall(
            "declare\n" + "  geometry  sdo_geometry;\n" + "begin\n" +
            "    geometry:=mdsys.sdo_cs.transform(?,2,?);\n" +
            "    ?:=geometry;\n" + "end;");

    ps.setObject(1, JGeometry.storeJS(geom, conn));
    ps.setInt(2, modelSRID);
    ps.registerOutParameter(3, java.sql.Types.STRUCT, "MDSYS.SDO_GEOMETRY");
    ps.executeQuery();

    Struct result = (Struct) ps.getObject(3);
    retGeom = JGeometry.loadJS(result);

    ps.close();
    return retGeom;
   }
   catch (Exception ex)
   {
    try
    {
     ps.close();
    }
    catch (Exception ex1)
    {
    }
    return null;
   }
   finally
   {
    try
    {
     ps.close();
    }
    catch (Exception ex)
    {
    }
   }
 }



  /**
   * Transform the coordinate from model space to the image space.
   * It will only succeed when the GeoRaster object is referenced.
   * @param  modelX The x component of the model coordinate.
   * @param  modelY The y component of the model coordinate.
   * @param  rasterLevel Specify the level# of the pyramid, 0 for the base level.
   * @return Returns the x and y components of the transformed coordinate.
   *         Null means an unexpected error.
   */
  public double[] getCellCoordinate( double modelX, double  modelY, long rasterLevel)
  {
    // Applies the direct transform at base level first, then the level scaling, which is the
    // inverse of getModelCoordinate's level step. Returns null when the level is negative; a null
    // isReferenced flag throws NullPointerException.
    if( !isReferenced() || rasterLevel <0)
      return null;

    double[]  cc = new double[2];

    // Always goes through GeorFunctionalFittingModel, with no affine shortcut. cc holds the
    // base-level cell coordinate: cc[0] is scaled with the first upper-left coordinate and cc[1]
    // with the second. If directTransform2D returns null, the indexing below throws
    // NullPointerException.
    GeorFunctionalFittingModel ff = getFunctionalFittingModel();
    cc = ff.directTransform2D( modelX, modelY);

    int levelSample = 1;
    for( int i=0; i< rasterLevel; i++)
      levelSample *=2;

    // Centre mode divides: (c+0.5)/s-0.5, taken about the upper-left coordinate. Example:
    // upper-left 100, base value 106.5, level 1 gives (6.5+0.5)/2-0.5+100 = 103, undoing the
    // getModelCoordinate example.
    if( m_modelCoordinateLocation != null && m_modelCoordinateLocation.equalsIgnoreCase("CENTER"))
    {
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cc[0] -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);
      cc[0] = (cc[0]+0.5)/levelSample -0.5;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cc[0] += m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);

      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cc[1] -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
      cc[1] = (cc[1]+0.5)/levelSample -0.5;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cc[1] += m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
    }
    else
    {
      // Corner mode: (106-100)/2+100 = 103. No rounding is done, so a base coordinate that does
      // not fall on a level cell boundary gives a fractional result.
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cc[0] -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);
      cc[0] = cc[0]/levelSample;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cc[0] += m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);

      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cc[1] -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
      cc[1] = cc[1]/levelSample;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cc[1] += m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
    }
    return cc;
  }

  /**
   * Transform the coordinate from model space to the image space.
   * @param  modelX The x component of the model coordinate.
   * @param  modelY The y component of the model coordinate.
   * @param  rasterLevel Specify the level# of the pyramid, 0 for the base level.
   * @param modelZ The z component of the model coordinate.
   * @return Returns the x and y components of the transformed coordinate.
   *         Null means an unexpected error.
   */
  public double[] getCellCoordinate( double modelX, double  modelY, long rasterLevel, double modelZ )
  {
    // Three-dimensional counterpart: directTransform3D takes modelZ, and the same level scaling
    // follows.
    if( !isReferenced() || rasterLevel < 0)
      return null;

    double[]  cc = new double[2];

    GeorFunctionalFittingModel ff = getFunctionalFittingModel();
    cc = ff.directTransform3D( modelX, modelY, modelZ);

    int levelSample = 1;
    for( int i=0; i< rasterLevel; i++)
      levelSample *=2;

    if( m_modelCoordinateLocation != null && m_modelCoordinateLocation.equalsIgnoreCase("CENTER"))
    {
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cc[0] -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);
      cc[0] = (cc[0]+0.5)/levelSample -0.5;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cc[0] += m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);

      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cc[1] -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
      cc[1] = (cc[1]+0.5)/levelSample -0.5;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cc[1] += m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
    }
    else
    {
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cc[0] -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);
      cc[0] = cc[0]/levelSample;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(0) != null)
        cc[0] += m_geoRasterMeta.getRasterInfo().getULTCoordinate(0);

      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cc[1] -= m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
      cc[1] = cc[1]/levelSample;
      if( m_geoRasterMeta.getRasterInfo().getULTCoordinate(1) != null)
        cc[1] += m_geoRasterMeta.getRasterInfo().getULTCoordinate(1);
    }
    return cc;
  }

  /**
   * Converts a model-space geometry to cell space at rasterLevel. A null geometry, or one with
   * SRID 0, is returned unchanged, because SRID 0 marks cell space.
   */
  public JGeometry getCellCoordinate(JGeometry geom, int rasterLevel)
  {
    JGeometry jgeo = null;
    if( geom != null && geom.getSRID()!=0)
    {
      OracleCallableStatement ps = null;
      try{
        JGeoRaster jGeoRaster =  m_geoRasterMeta.m_jGeoRaster;
        java.sql.DatabaseMetaData mtDataDef = jGeoRaster.getConnection().getMetaData();
        // Database path for servers of major version 11 or higher. rasterLevel is bound as
        // parameter 3, the input geometry as 4 and the output as 5, whereas the other geometry
        // methods inline the level in the PL/SQL text.
        if( mtDataDef.getDatabaseMajorVersion() >=11)
        {
          OracleConnection  conn = (OracleConnection)jGeoRaster.getConnection();
          String georTable = Util.enquoteTableName(conn,
              jGeoRaster.getGeoRasterTable());
          String georSchema = Util.enquoteNameSQLName(conn,
              jGeoRaster.getSchemaName(), false);
          String georColumn = Util.enquoteTableName(conn,
              jGeoRaster.getGeoRasterColumn());
          ps = (OracleCallableStatement)conn.prepareCall(
            "declare\n"
         +"   geor  sdo_georaster;\n"
         +"begin \n"
         +"   select a."
            + georColumn
            + " into geor from "
            + georSchema
            + "."
            + georTable
            + " a where a." + georColumn + ".rasterid=?"
            + "  and a." + georColumn
            + ".rasterdatatable =?"
         +";\n"
         +"   SDO_GEOR.getCellCoordinate(geor,?,?,?)"
         + ";\nend;\n");
          ps.setDouble(1, jGeoRaster.getRasterID().doubleValue());
          ps.setString(2, jGeoRaster.getRasterDataTable().toUpperCase());
          ps.setInt(3, rasterLevel);
          ps.setObject(4,JGeometry.storeJS(geom,conn));
          ps.registerOutParameter(5, java.sql.Types.STRUCT, "MDSYS.SDO_GEOMETRY");
          ps.executeQuery();
          jgeo =  JGeometry.loadJS(JGeoRaster.getOracleSTRUCT(ps.getObject(5))); 
          ps.close();
          return jgeo;
        }
      }
      catch( Exception ex)
      {
        // A failure on the database path is swallowed, and the local computation below runs
        // instead.
        try{
          ps.close();
        }catch( Exception ex1)
        {
        }
      }
      finally{
        try {
        ps.close();
        } catch (Exception ex) {
        }
      }


      // A missing model SRID counts as 0. If it differs from the geometry's SRID, the geometry is
      // first transformed into the model SRID in the database, and a failure there returns null.
      int modelSRID=0;
      if( m_geoRasterMeta.getSpatialReferenceInfo().getModelSRID() == null)
        modelSRID=0;
      else
        modelSRID= m_geoRasterMeta.getSpatialReferenceInfo().getModelSRID();

      if( modelSRID != geom.getSRID())
      {
        try{
          // The transform statement is prepared into the same ps variable, so the finally block
          // below closes this second statement.
          OracleConnection  conn = (OracleConnection)m_geoRasterMeta.m_jGeoRaster.getConnection();
          ps = (OracleCallableStatement)conn.prepareCall(
           "declare\n"
          +"  geometry  sdo_geometry;\n"
          +"begin\n"
          +"    geometry:=mdsys.sdo_cs.transform(?,2,?);\n"
          +"    ?:=geometry;\n"
          +"end;");
          ps.setObject(1, JGeometry.storeJS(geom,conn));
          ps.setInt(2, modelSRID);
          ps.registerOutParameter(3, java.sql.Types.STRUCT, "MDSYS.SDO_GEOMETRY" );
          ps.executeQuery();
  
          Struct result = (Struct)ps.getObject(3);
          geom = JGeometry.loadJS(result);
          ps.close();
        }catch( Exception ex1)
        {
          return null;
        }finally{
          try {
            ps.close();
          } catch (Exception ex) {
          }
        }
      }

      // Each x,y pair is converted by the three-argument getCellCoordinate. That call returns null
      // when the level is negative, and then indexing cc throws NullPointerException, which
      // nothing here catches.
      double[] ords = geom.getOrdinatesArray();
      double[] retOrds = new double[2];

      for( int i=0; i<ords.length/2; i++)
      {
        double[]  cc = getCellCoordinate( ords[i*2], ords[i*2+1], rasterLevel );
        ords[i*2] = cc[0];
        ords[i*2+1] = cc[1];
      } //for i
        // The output is always a linear polygon with SRID 0, whatever the input geometry type was.
        return jgeo = JGeometry.createLinearPolygon( ords, 2, 0);
    }
    return geom;
  }

  /**
   * Same flow as the two-argument form, except that each vertex is converted with modelZ set to
   * elevation, and the database call receives null and then the elevation after the output
   * geometry.
   */
  public JGeometry getCellCoordinate(JGeometry geom, int rasterLevel, double elevation)
  {
    JGeometry jgeo = null;

    if( geom != null && geom.getSRID()!=0)
    {
      OracleCallableStatement ps = null;
      try{
        JGeoRaster jGeoRaster =  m_geoRasterMeta.m_jGeoRaster;
        java.sql.DatabaseMetaData mtDataDef = jGeoRaster.getConnection().getMetaData();
        if( mtDataDef.getDatabaseMajorVersion() >=11)
        {
          OracleConnection  conn = (OracleConnection)jGeoRaster.getConnection();
          String georTable = Util.enquoteTableName(conn,
              jGeoRaster.getGeoRasterTable());
          String georSchema = Util.enquoteNameSQLName(conn,
              jGeoRaster.getSchemaName(), false);
          String georColumn = Util.enquoteTableName(conn,
              jGeoRaster.getGeoRasterColumn());
          ps = (OracleCallableStatement)conn.prepareCall(
            "declare\n"
         +"   geor  sdo_georaster;\n"
         +"begin \n"
         +"   select a."
            + georColumn
            + " into geor from "
            + georSchema
            + "."
            + georTable
            + " a where a." + georColumn + ".rasterid=?"
            + "  and a." + georColumn
            + ".rasterdatatable =?"
         +";\n"
         +"   SDO_GEOR.getCellCoordinate(geor,"
         + rasterLevel
         +",?,?,null,?)"
         + ";\nend;\n");
          // Binds: 1 raster id, 2 raster data table, 3 input geometry, 4 output geometry, 5
          // elevation. rasterLevel is inlined in the PL/SQL text here.
          ps.setDouble(1, jGeoRaster.getRasterID().doubleValue());
          ps.setString(2, jGeoRaster.getRasterDataTable().toUpperCase());
          ps.setObject(3, JGeometry.storeJS(geom, conn));
          ps.registerOutParameter(4, java.sql.Types.STRUCT, "MDSYS.SDO_GEOMETRY" );
          ps.setNUMBER(5, new NUMBER(elevation));
          ps.executeQuery();
          Object objResult = ps.getObject(4);
          jgeo =  JGeometry.loadJS(JGeoRaster.getOracleSTRUCT( objResult)); 
          ps.close();
          return jgeo;
        }
      }
      catch( Exception ex)
      {
        try{
          ps.close();
        }catch( Exception ex1)
        {
        }
      }
      finally{
        try {
        ps.close();
        } catch (Exception ex) {
        }
      }

      // Same SRID alignment as the two-argument form: the geometry is transformed into the model
      // SRID only when the SRIDs differ, and a failure returns null.
      int modelSRID=0;
      if( m_geoRasterMeta.getSpatialReferenceInfo().getModelSRID() == null)
        modelSRID=0;
      else
        modelSRID= m_geoRasterMeta.getSpatialReferenceInfo().getModelSRID();

      if( modelSRID != geom.getSRID())
      {
        try{
          OracleConnection  conn = (OracleConnection)m_geoRasterMeta.m_jGeoRaster.getConnection();
          ps = (OracleCallableStatement)conn.prepareCall(
           "declare\n"
          +"  geometry  sdo_geometry;\n"
          +"begin\n"
          +"    geometry:=mdsys.sdo_cs.transform(?,2,?);\n"
          +"    ?:=geometry;\n"
          +"end;");
          ps.setObject(1, JGeometry.storeJS(geom,conn));
          ps.setInt(2, modelSRID);
          ps.registerOutParameter(3, java.sql.Types.STRUCT, "MDSYS.SDO_GEOMETRY" );
          ps.executeQuery();
  
          Struct result = (Struct)ps.getObject(3);
          geom = JGeometry.loadJS(result);
          ps.close();
        }catch( Exception ex1)
        {
          return null;
        }finally{
          try {
            ps.close();
          } catch (Exception ex) {
          }
        }
      }

      double[] ords = geom.getOrdinatesArray();
      double[] retOrds = new double[2];

      for( int i=0; i<ords.length/2; i++)
      {
        // Uses the four-argument getCellCoordinate so that the same elevation applies to every
        // vertex; a null result throws as in the two-argument form.
        double[]  cc = getCellCoordinate( ords[i*2], ords[i*2+1], rasterLevel, elevation );
        ords[i*2] = cc[0];
        ords[i*2+1] = cc[1];
      } //for i
        return jgeo = JGeometry.createLinearPolygon( ords, 2, 0);
    }
    return geom;
  }

  /**
   * initialize all fields
   */
 protected void initialize()
 {
   // Resets every field to its unloaded state. populateMetadata calls this first, so fields absent
   // from the XML end up null (or 0 for the model type) instead of keeping old values. The
   // resolution object is recreated rather than set to null, so the resolution methods never see
   // null.
   m_isReferenced = null;
   m_isReferencedDefault = false;
   m_isRectified = null;
   m_isOrthoRectified = null;
   m_description = null;
   m_SRID = null;
   m_verticalSRID = null;
   m_modelDimensionDescription = null;
   m_spatialResolution = new ResolutionType("spatialResolution");
   m_spatialTolerance = null;
   m_modelCoordinateLocation = null;

   m_modelType = 0;
   m_polynomialModel = null;
   m_gcpTableName = null;
   m_gcpGeoreferenceModel = null;
 }

 /**
   * populate meta data from XMLString representation to fields
   * @param xmlNode The xml node of the DOM document
   */
 protected void populateMetadata(Node xmlNode)
 {
   // Reloads from scratch: initialize clears every field, and a null node leaves them cleared.
   // xmlNode must be an Element, or the cast throws ClassCastException.
   initialize();
   if( xmlNode == null)
     return;

   NodeList nlKids = ((Element)xmlNode).getChildNodes();
   for( int i=0; i<nlKids.getLength(); i++)
   {
     // Only element children are read, so text and comment nodes between them are skipped. Names
     // are compared ignoring case, and unknown names are ignored.
     if( ! ( nlKids.item(i) instanceof Element))
       continue;
     Element el = (Element)nlKids.item(i);
     String nodeName = el.getNodeName();
     String nodeValue = (el.getFirstChild() == null)?
                           null : el.getFirstChild().getNodeValue();
     // Each element is parsed inside its own try, so a malformed number leaves only that field at
     // its cleared value, and the loop moves on to the next element.
     try{
       if( nodeName.equalsIgnoreCase("isReferenced"))
       {
         // An empty isReferenced element is read as false and remembered through
         // m_isReferencedDefault, so it can be written back empty. Otherwise Boolean.valueOf
         // accepts "true" in any case and maps everything else to false.
         if(nodeValue == null)
         {
           m_isReferenced = false;
           m_isReferencedDefault = true;
         }
         else
           m_isReferenced = Boolean.valueOf(nodeValue);
       }
       else if( nodeName.equalsIgnoreCase("isRectified"))
         m_isRectified= Boolean.valueOf(nodeValue);
       else if( nodeName.equalsIgnoreCase("isOrthoRectified"))
         m_isOrthoRectified = Boolean.valueOf(nodeValue);
       else if( nodeName.equalsIgnoreCase("description"))
         m_description = nodeValue;
       else if( nodeName.equalsIgnoreCase("SRID"))
       {
         // An empty SRID element becomes 0 rather than null, so it passes getJSONString's SRID
         // check. A non-numeric value throws, the exception is caught, and SRID stays null.
         if(nodeValue == null)
         {
           m_SRID = 0;
         }
         else
           m_SRID = Integer.valueOf(nodeValue);
       }
       else if( nodeName.equalsIgnoreCase("verticalSRID"))
         m_verticalSRID = Integer.valueOf(nodeValue);
       else if( nodeName.equalsIgnoreCase("modelDimensionDescription"))
         m_modelDimensionDescription =  nodeValue;
       else if( nodeName.equalsIgnoreCase("spatialResolution"))
       {
         // The whole element is handed to the ResolutionType that initialize created.
         m_spatialResolution.populateMetadata(el);
       }
       else if( nodeName.equalsIgnoreCase("spatialTolerance"))
         m_spatialTolerance = Double.valueOf(nodeValue);
       else if( nodeName.equalsIgnoreCase("modelCoordinateLocation"))
         m_modelCoordinateLocation = nodeValue;
       else if( nodeName.equalsIgnoreCase("modelType"))
       {
         // Each modelType element ORs in one bit, so repeated elements accumulate, and an unknown
         // name adds nothing. An empty element makes nodeValue null; the resulting
         // NullPointerException is swallowed by the catch below.
         if( nodeValue.equalsIgnoreCase("RigorousModel"))
           m_modelType |= MDGRX_SRM_RIGOROUS;
         else if( nodeValue.equalsIgnoreCase("StoredFunction"))
           m_modelType |= MDGRX_SRM_STOREDFUNC;
         else if( nodeValue.equalsIgnoreCase("FunctionalFitting"))
           m_modelType |= MDGRX_SRM_FUNCFITTING;
       }
       else if( nodeName.equalsIgnoreCase("polynomialModel"))
       {
         // initialize has set the model to null, so the first polynomialModel element creates a
         // new one. A second such element refills that same model, overwriting matching attributes
         // and replacing coefficient lists.
         if( m_polynomialModel == null)
           m_polynomialModel = new RationalPolynomialType();
         m_polynomialModel.populateMetadata(el);
       }
       else if( nodeName.equalsIgnoreCase("gcpTableName"))
         m_gcpTableName = nodeValue;
       else if( nodeName.equalsIgnoreCase("gcpGeoreferenceModel"))
       {
         // A gcpGeoreferenceModel element always gets a new model, so a later one replaces an
         // earlier one completely.
         m_gcpGeoreferenceModel = new GCPGeoreferenceType();
         m_gcpGeoreferenceModel.populateMetadata(el);
       }

     }catch( Exception ex)
     {
     }
   }//for
 }

   /**
     * Validates mandatory fields in the parent meta data object
     *
     * @return boolean: if validation finishes without error
     * @exception GeoRasterException
     */
   protected boolean validate() throws GeoRasterException
   {
     // Only isReferenced is mandatory here. The polynomial model is checked only when it exists,
     // and the GCP model is not checked by this method.
     if( m_isReferenced == null)
       throw new GeoRasterException("Invalid metadata::spatialReferenceInfo::isReferenced");

     if( m_polynomialModel != null)
       m_polynomialModel.validate();

     return true;
   }

 /**
  * Transform metadata to JSON formatted string instance.
  *
  * @return the JSON formatted string of the meta data.
  */
  protected String getJSONString(StringBuilder jsonString) throws GeoRasterException
 {
   // The opening text is appended before the checks run, so when a GeoRasterException is thrown
   // the builder is left holding a partial object.
   jsonString.append( "\"spatialReferenceInfo\":{");

   // validate isReferenced
   if( m_isReferenced == null)
     throw new GeoRasterException("Invalid metadata::spatialReferenceInfo::isReferenced");
   // In JSON, an isReferenced loaded from an empty element is written as false, the same as an
   // explicit false. Only getXMLString writes it differently.
   if( !m_isReferenced && m_isReferencedDefault)
      jsonString.append("\"isReferenced\":false");
   else
     jsonString.append("\"isReferenced\":")
             .append( m_isReferenced.booleanValue());
   // Every field after isReferenced begins with its own comma, which works because isReferenced is
   // always written first.
   if( m_isRectified != null)
     jsonString.append(",\"isRectified\":")
             .append( m_isRectified.booleanValue());
   if( m_isOrthoRectified != null)
     jsonString.append(",\"isOrthoRectified\":")
             .append( m_isOrthoRectified.booleanValue());
   if( m_description != null)
     jsonString.append(",\"description\":\"")
             .append(GeorXml.escapeJSON(m_description))
             .append("\"");

   // JSON output requires an SRID and throws without one, whereas getXMLString simply leaves a
   // null SRID out.
   if( m_SRID == null)
     throw new GeoRasterException("Invalid metadata::spatialReferenceInfo::SRID");

   jsonString.append(",\"SRID\":").append( m_SRID.longValue());

   if( m_verticalSRID != null)
     jsonString.append(",\"verticalSRID\":")
             .append( m_verticalSRID.longValue());
   if( m_modelDimensionDescription != null)
     jsonString.append(",\"modelDimensionDescription\":\"")
             .append(GeorXml.escapeJSON(m_modelDimensionDescription))
             .append("\"");

   // m_spatialResolution is never null after initialize, so this branch always runs, and the
   // resolution object appends itself under the name spatialResolution.
   if( m_spatialResolution != null)
     m_spatialResolution.getJSONString( jsonString, "spatialResolution");

   if( m_spatialTolerance != null)
     jsonString.append(",\"spatialTolerance\":")
             .append( m_spatialTolerance.doubleValue());
   if( m_modelCoordinateLocation != null)
     jsonString.append(",\"modelCoordinateLocation\":\"")
             .append( m_modelCoordinateLocation)
             .append("\"");

   // Each set bit appends a separate modelType key, so a mask of 5 produces two modelType entries
   // in one object, RigorousModel then FunctionalFitting.
   if( m_modelType != 0)
   {
     if( (m_modelType & MDGRX_SRM_RIGOROUS)!=0)
       jsonString.append(",\"modelType\":\"")
             .append( "RigorousModel")
             .append("\"");
     if( (m_modelType & MDGRX_SRM_STOREDFUNC)!=0)
       jsonString.append(",\"modelType\":\"")
             .append( "StoredFunction")
             .append("\"");
     if( (m_modelType & MDGRX_SRM_FUNCFITTING)!=0)
       jsonString.append(",\"modelType\":\"")
             .append( "FunctionalFitting")
             .append("\"");
   }

   // The submodels serialize themselves after a leading comma. The polynomial model throws if any
   // required offset, scale or polynomial header is missing.
   if( m_polynomialModel != null)
   {
     jsonString.append(",");
     m_polynomialModel.getJSONString(jsonString, "polynomialModel");
   }

   if( m_gcpTableName != null)
     jsonString.append(",\"gcpTableName\":\"")
             .append( m_gcpTableName)
             .append("\"");
   if( m_gcpGeoreferenceModel != null)
   {
     jsonString.append(",");
     m_gcpGeoreferenceModel.getJSONString(jsonString, "gcpGeoreferenceModel");
   }

   jsonString.append( "}");

   // Returns the whole builder content, including anything the caller appended before this object.
   return jsonString.toString();
 }

 /**
  * Transform metadata to XML formatted string instance.
  *
  * @return the xml formatted string of the meta data.
  */
 protected void getXMLString( String spacing,
                              StringBuilder xmlString)
                                 throws GeoRasterException
 {
   // Writes one element per line, with children indented two spaces deeper than spacing. A null
   // isReferenced still throws, but a missing SRID is simply omitted.
   xmlString.append(spacing).append( "<spatialReferenceInfo>\n");

   // validate isReferenced
   if(m_isReferenced == null)
     throw new GeoRasterException("Invalid metadata::spatialReferenceInfo::isReferenced");
   // An isReferenced loaded from an empty element is written back as an empty element, preserving
   // the input form; otherwise true or false is written.
   if( !m_isReferenced && m_isReferencedDefault)
      xmlString.append(spacing).append("  ").append("<isReferenced></isReferenced>\n");
   else
     xmlString.append(spacing).append("  ").append("<isReferenced>")
             .append( m_isReferenced.booleanValue())
             .append("</isReferenced>\n");
   if( m_isRectified != null)
     xmlString.append(spacing).append("  ").append("<isRectified>")
             .append( m_isRectified.booleanValue())
             .append("</isRectified>\n");
   if( m_isOrthoRectified != null)
     xmlString.append(spacing).append("  ").append("<isOrthoRectified>")
             .append( m_isOrthoRectified.booleanValue())
             .append("</isOrthoRectified>\n");
   // The description and modelDimensionDescription text passes through GeorXml.escapeXML before
   // being placed between the tags.
   if( m_description != null)
     xmlString.append(spacing).append("  ").append("<description>")
             .append(GeorXml.escapeXML(m_description))
             .append("</description>\n");
   if( m_SRID != null)
     xmlString.append(spacing).append("  ").append("<SRID>")
             .append( m_SRID.longValue())
             .append("</SRID>\n");

   if( m_verticalSRID != null)
     xmlString.append(spacing).append("  ").append("<verticalSRID>")
             .append( m_verticalSRID.longValue())
             .append("</verticalSRID>\n");

   if( m_modelDimensionDescription != null)
     xmlString.append(spacing).append("  ").append("<modelDimensionDescription>")
             .append(GeorXml.escapeXML(m_modelDimensionDescription))
             .append("</modelDimensionDescription>\n");

   if( m_spatialResolution != null)
     m_spatialResolution.getXMLString(spacing+"  ",
                          xmlString);

   if( m_spatialTolerance != null)
     xmlString.append(spacing).append("  ").append("<spatialTolerance>")
             .append( m_spatialTolerance.doubleValue())
             .append("</spatialTolerance>\n");
   if( m_modelCoordinateLocation != null)
     xmlString.append(spacing).append("  ").append("<modelCoordinateLocation>")
             .append( m_modelCoordinateLocation)
             .append("</modelCoordinateLocation>\n");

   // Writes one modelType element per set bit, in the fixed order rigorous, stored function,
   // functional fitting. populateMetadata ORs them back together, so the mask round-trips.
   if( m_modelType != 0)
   {
     if( (m_modelType & MDGRX_SRM_RIGOROUS)!=0)
       xmlString.append(spacing).append("  ").append("<modelType>")
             .append( "RigorousModel")
             .append("</modelType>\n");
     if( (m_modelType & MDGRX_SRM_STOREDFUNC)!=0)
       xmlString.append(spacing).append("  ").append("<modelType>")
             .append( "StoredFunction")
             .append("</modelType>\n");
     if( (m_modelType & MDGRX_SRM_FUNCFITTING)!=0)
       xmlString.append(spacing).append("  ").append("<modelType>")
             .append( "FunctionalFitting")
             .append("</modelType>\n");
   }

   if( m_polynomialModel != null)
   {
     m_polynomialModel.getXMLString( spacing + "  ",
                          xmlString);
   }

   if( m_gcpTableName != null)
     xmlString.append(spacing).append("  ").append("<gcpTableName>")
             .append( m_gcpTableName)
             .append("</gcpTableName>\n");

   if( m_gcpGeoreferenceModel != null)
     m_gcpGeoreferenceModel.getXMLString( spacing+"  ", xmlString);


   xmlString.append(spacing).append("</spatialReferenceInfo>\n");
 }


  /**
   * Stored form of the rational polynomial model: four polynomials p, q, r and s, plus offsets,
   * scales and RMS statistics. getFunctionalFittingModel uses p and q as the row numerator and
   * denominator, and r and s as the column ones.
   */
  class RationalPolynomialType
  {
    PolynomialType m_pPolynomial;
    PolynomialType m_qPolynomial;
    PolynomialType m_rPolynomial;
    PolynomialType m_sPolynomial;

    Double m_rowOff;
    Double m_columnOff;
    Double m_xOff;
    Double m_yOff;
    Double m_zOff;
    Double m_rowScale;
    Double m_columnScale;
    Double m_xScale;
    Double m_yScale;
    Double m_zScale;
    Double m_rowRMS;
    Double m_columnRMS;
    Double m_totalRMS;
    Double m_xRMS;
    Double m_yRMS;
    Double m_zRMS;
    Double m_totalModelRMS;


    /**
     * The four polynomials are always created here, so the outer class reads m_pPolynomial and the
     * others without null checks. All offsets, scales and RMS values start null.
     */
    RationalPolynomialType()
    {
      m_pPolynomial = new PolynomialType();
      m_qPolynomial = new PolynomialType();
      m_rPolynomial = new PolynomialType();
      m_sPolynomial = new PolynomialType();

      m_rowOff = null;
      m_columnOff = null;
      m_xOff = null;
      m_yOff = null;
      m_zOff = null;
      m_rowScale = null;
      m_columnScale = null;
      m_xScale = null;
      m_yScale = null;
      m_zScale = null;
      m_rowRMS = null;
      m_columnRMS = null;
      m_totalRMS = null;
      m_xRMS = null;
      m_yRMS = null;
      m_zRMS = null;
      m_totalModelRMS = null;
    } //RationalPolynomialType

    /**
     * Requires all ten offsets and scales, plus each polynomial's headers and coefficient list;
     * the RMS values are optional. The first missing item throws, and the message names it.
     */
    boolean validate()
      throws GeoRasterException
    {
      if( m_rowOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::rowOff");
      if( m_columnOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::columnOff");
      if( m_xOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::xOff");
      if( m_yOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::yOff");
      if( m_zOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::zOff");
      if( m_rowScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::rowScale");
      if( m_columnScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::columnScale");
      if( m_xScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::xScale");
      if( m_yScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::yScale");
      if( m_zScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::zScale");
      if( m_pPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::pPolynomial");
      m_pPolynomial.validate("pPolynomial");
      if( m_qPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::qPolynomial");
      m_qPolynomial.validate("qPolynomial");
      if( m_rPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::rPolynomial");
      m_rPolynomial.validate("rPolynomial");
      if( m_sPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::sPolynomial");
      m_sPolynomial.validate("sPolynomial");

      return true;
    }

    /**
     * Writes the required fields in a fixed order, throwing on the first null, then any RMS values
     * present, then the four polynomials, each preceded by a comma. When it throws, the builder is
     * left partially written.
     */
    protected void getJSONString( StringBuilder jsonString,
                      String morphName) throws GeoRasterException
    {
      jsonString.append("\"").append(morphName).append("\":{");

      // validate rowOff
      if( m_rowOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::rowOff");
      jsonString.append("\"rowOff\":").append( m_rowOff.doubleValue());

      if( m_columnOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::columnOff");
      jsonString.append(",\"columnOff\":").append( m_columnOff.doubleValue());

      if( m_xOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::xOff");
      jsonString.append(",\"xOff\":").append( m_xOff.doubleValue());

      if( m_yOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::yOff");
      jsonString.append(",\"yOff\":").append( m_yOff.doubleValue());

      if( m_zOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::zOff");
      jsonString.append(",\"zOff\":").append( m_zOff.doubleValue());

      if( m_rowScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::rowScale");
      jsonString.append(",\"rowScale\":").append( m_rowScale.doubleValue());

      if( m_columnScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::columnScale");
      jsonString.append(",\"columnScale\":").append( m_columnScale.doubleValue());

      if( m_xScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::xScale");
      jsonString.append(",\"xScale\":").append( m_xScale.doubleValue());

      if( m_yScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::yScale");
      jsonString.append(",\"yScale\":").append( m_yScale.doubleValue());

      if( m_zScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::zScale");
      jsonString.append(",\"zScale\":").append( m_zScale.doubleValue());

      // optional fields
      if( m_rowRMS != null)
        jsonString.append(",\"rowRMS\":").append( m_rowRMS.doubleValue());

      if( m_columnRMS != null)
        jsonString.append(",\"columnRMS\":").append( m_columnRMS.doubleValue());

      if( m_totalRMS != null)
        jsonString.append(",\"totalRMS\":").append( m_totalRMS.doubleValue());

      if( m_xRMS != null) 
        jsonString.append(",\"xRMS\":").append( m_xRMS.doubleValue());

      if( m_yRMS != null)
        jsonString.append(",\"yRMS\":").append( m_yRMS.doubleValue());

      if( m_zRMS != null)
        jsonString.append(",\"zRMS\":").append( m_zRMS.doubleValue());

      if( m_totalModelRMS != null)
        jsonString.append(",\"totalModelRMS\":").append( m_totalModelRMS.doubleValue());



      // required subobjects
      if( m_pPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::pPolynomial");
      jsonString.append(",");
      m_pPolynomial.getJSONString(jsonString, "pPolynomial"); 

      if( m_qPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::qPolynomial");
      jsonString.append(",");
      m_qPolynomial.getJSONString(jsonString, "qPolynomial"); 

      if( m_rPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::rPolynomial");
      jsonString.append(",");
      m_rPolynomial.getJSONString(jsonString, "rPolynomial"); 

      if( m_sPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::sPolynomial");
      jsonString.append(",");
      m_sPolynomial.getJSONString(jsonString, "sPolynomial"); 


      jsonString.append("}");
    }

    /**
     * In XML, every scalar value becomes an attribute of polynomialModel, and the four polynomials
     * become child elements indented two more spaces. The same required-field checks as the JSON
     * form apply.
     */
    void getXMLString( String spacing,
                       StringBuilder xmlString) throws GeoRasterException
    {
      xmlString.append( spacing).append( "<polynomialModel ");

      // validate rowOff
      if( m_rowOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::rowOff");
      xmlString.append(" rowOff=\"").append( m_rowOff.doubleValue()).append("\"");

      if( m_columnOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::columnOff");
      xmlString.append(" columnOff=\"").append( m_columnOff.doubleValue()).append("\"");

      if( m_xOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::xOff");
      xmlString.append(" xOff=\"").append( m_xOff.doubleValue()).append("\"");

      if( m_yOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::yOff");
      xmlString.append(" yOff=\"").append( m_yOff.doubleValue()).append("\"");

      if( m_zOff == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::zOff");
      xmlString.append(" zOff=\"").append( m_zOff.doubleValue()).append("\"");

      if( m_rowScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::rowScale");
      xmlString.append(" rowScale=\"").append( m_rowScale.doubleValue()).append("\"");

      if( m_columnScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::columnScale");
      xmlString.append(" columnScale=\"").append( m_columnScale.doubleValue()).append("\"");

      if( m_xScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::xScale");
      xmlString.append(" xScale=\"").append( m_xScale.doubleValue()).append("\"");

      if( m_yScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::yScale");
      xmlString.append(" yScale=\"").append( m_yScale.doubleValue()).append("\"");

      if( m_zScale == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::zScale");
      xmlString.append(" zScale=\"").append( m_zScale.doubleValue()).append("\"");

      // optional fields
      if( m_rowRMS != null)
        xmlString.append(" rowRMS=\"").append( m_rowRMS.doubleValue()).append("\"");

      if( m_columnRMS != null)
        xmlString.append(" columnRMS=\"").append( m_columnRMS.doubleValue()).append("\"");

      if( m_totalRMS != null)
        xmlString.append(" totalRMS=\"").append( m_totalRMS.doubleValue()).append("\"");

      if( m_xRMS != null) 
        xmlString.append(" xRMS=\"").append( m_xRMS.doubleValue()).append("\"");

      if( m_yRMS != null)
        xmlString.append(" yRMS=\"").append( m_yRMS.doubleValue()).append("\"");

      if( m_zRMS != null)
        xmlString.append(" zRMS=\"").append( m_zRMS.doubleValue()).append("\"");

      if( m_totalModelRMS != null)
        xmlString.append(" totalModelRMS=\"").append( m_totalModelRMS.doubleValue()).append("\"");


      xmlString.append(">\n");

      // required subobjects
      if( m_pPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::pPolynomial");
      // The polynomials are written in p, q, r, s order. populateMetadata matches them by element
      // name, so their order does not matter when reading back.
      m_pPolynomial.getXMLString( spacing+"  ", "pPolynomial",xmlString); 

      if( m_qPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::qPolynomial");
      m_qPolynomial.getXMLString( spacing+"  ", "qPolynomial",xmlString); 

      if( m_rPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::rPolynomial");
      m_rPolynomial.getXMLString( spacing+"  ", "rPolynomial",xmlString); 

      if( m_sPolynomial == null)
        throw new GeoRasterException("Invalid metadata::polynomialModel::sPolynomial");
      m_sPolynomial.getXMLString( spacing+"  ", "sPolynomial",xmlString); 


      xmlString.append( spacing).append( "</polynomialModel>\n");
    }

    /**
     * Populates MetadataInfo object with specified Rational Polynomial model XML.
     * The rootNode argument must be the node of <polynomialModel>.
     * 
     * @param rootNode
     *            XML node specific to local member
     */
    void populateMetadata(Node rootNode) throws GeoRasterException
    {
      // rootNode must be an Element. Attribute names are compared ignoring case, and each value is
      // parsed inside its own try, so a malformed number leaves only that field unchanged.
      Element rootElement = (Element)rootNode;
      NamedNodeMap nnm=rootElement.getAttributes();
      for( int i=0; i<nnm.getLength(); i++)
      {
        Node attrNode=nnm.item(i);
        String attrName = attrNode.getNodeName();
        // The value is read from the attribute's first child, its text node. An attribute with no
        // child gives null, which Double.valueOf rejects, so that field is skipped.
        String attrValue = (attrNode.getFirstChild()==null) ?
                              null : attrNode.getFirstChild().getNodeValue();
        try{
          if( attrName.equalsIgnoreCase("rowOff"))
            m_rowOff = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("columnOff"))
            m_columnOff = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("xOff"))
            m_xOff = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("yOff"))
            m_yOff = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("zOff"))
            m_zOff = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("rowScale"))
            m_rowScale = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("columnScale"))
            m_columnScale = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("xScale"))
            m_xScale = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("yScale"))
            m_yScale = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("zScale"))
            m_zScale = Double.valueOf(attrValue);

          else if( attrName.equalsIgnoreCase("rowRMS"))
            m_rowRMS = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("columnRMS"))
            m_columnRMS = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("totalRMS"))
            m_totalRMS = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("xRMS"))
            m_xRMS = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("yRMS"))
            m_yRMS = Double.valueOf(attrValue);
          else if( attrName.equalsIgnoreCase("totalModelRMS"))
            m_totalModelRMS = Double.valueOf(attrValue);
        }
        catch( Exception ex)
        {
        }
      }
      // Child elements named pPolynomial, qPolynomial, rPolynomial or sPolynomial, in any case,
      // are loaded into the existing polynomial objects; any other child is ignored.
      NodeList nlKids = rootElement.getChildNodes();
      for( int i=0; i<nlKids.getLength(); i++)
      {
        if( ! ( nlKids.item(i) instanceof Element))
          continue;
        Element el = (Element)nlKids.item(i);
        String elName = el.getNodeName();
        String elValue = (el.getFirstChild() == null)?
                  null : el.getFirstChild().getNodeValue();
        try {
          if( elName.equalsIgnoreCase("pPolynomial"))
            m_pPolynomial.populateMetadata(el);
          else if( elName.equalsIgnoreCase("qPolynomial"))
            m_qPolynomial.populateMetadata(el);
          else if( elName.equalsIgnoreCase("rPolynomial"))
            m_rPolynomial.populateMetadata(el);
          else if( elName.equalsIgnoreCase("sPolynomial"))
            m_sPolynomial.populateMetadata(el);
        }
        catch( Exception ex)
        {
        }
      }
    } //populateMetadata()

  }//RationalPolynomialType

  /**
   * One polynomial: the header values pType, nVars, order and nCoefficients, plus its list of
   * Double coefficients.
   */
  class PolynomialType
  {
    Vector m_polynomialCoefficients;
    Integer m_pType;
    boolean m_pTypeDefault=false;
    Integer m_nVars;
    Integer m_order;
    Integer m_nCoefficients;

    /**
     * pType starts as 1, while nVars, order and nCoefficients start null, so a new polynomial
     * fails validate until they are set. The coefficient list starts empty rather than null.
     */
    PolynomialType()
    {
      m_polynomialCoefficients = new Vector();
      m_pType = 1;
      m_nVars = null;
      m_order = null;
      m_nCoefficients = null;
    }

    /**
     * pType is not checked, and nCoefficients is not compared with the list size. morphName only
     * labels the error message.
     */
    boolean validate( String morphName)
      throws GeoRasterException
    {
      if( m_nVars == null ||
          m_order == null ||
          m_nCoefficients == null ||
          m_polynomialCoefficients == null)
          throw new GeoRasterException("Invalid metadata::spatialReferenceInfo::"
                 + morphName);
      return true;
    }

    void getJSONString( StringBuilder jsonString,
                        String morphName)
                          throws GeoRasterException
    {
      // Emits the headers and coefficients as one JSON object and omits pType when it is null or
      // flagged as default. Every coefficient must be a Double, or the cast throws
      // ClassCastException. Example for an affine row numerator: pType 1, nVars 2, order 1,
      // nCoefficients 3, then the array [c0,c1,c2].
      jsonString.append( "\"").append(morphName).append( "\":{\n");

      if(m_nVars != null &&
          m_order != null &&
          m_nCoefficients != null &&
          m_polynomialCoefficients != null)
      {
        boolean firstSubitem = true;
        // firstSubitem decides whether a separating comma is needed before nVars, so the object
        // never starts with a comma when pType is left out.
        if( m_pType != null && !m_pTypeDefault)
        {
          jsonString.append("\"pType\":").append( m_pType.intValue());
          firstSubitem = false;
        }

        if(!firstSubitem)
          jsonString.append(",\n");
        jsonString.append("\"nVars\":").append( m_nVars.intValue());
        jsonString.append(",\"order\":").append( m_order.intValue());
        jsonString.append(",\"nCoefficients\":").append( m_nCoefficients.intValue());
        jsonString.append(",\"polynomialCoefficients\":[");
        for(int i=0; i< m_polynomialCoefficients.size(); i++)
        {
          if(i==0)
            jsonString.append(((Double)m_polynomialCoefficients.elementAt(i)).doubleValue());
          else
            jsonString.append(",").append(((Double)m_polynomialCoefficients.elementAt(i)).doubleValue());
        }
        jsonString.append("]");

        jsonString.append("\n").append("}");
      }
      else
        {
          throw new GeoRasterException("Invalid metadata::spatialReferenceInfo::"
                 + morphName);
        }
    }

    /**
     * The headers become attributes, and the coefficients are written space-separated inside a
     * polynomialCoefficients child. That is the format populateMetadata splits back with a
     * StringTokenizer.
     */
    void getXMLString ( String spacing,
                        String name,
                        StringBuilder xmlString)
      throws GeoRasterException
    {
      if(m_nVars == null ||
          m_order == null ||
          m_nCoefficients == null ||
          m_polynomialCoefficients == null)
      throw new GeoRasterException("Invalid metadata::spatialReferenceInfo::"
                 + name);

      xmlString.append(spacing).append( "<").append( name);

      if( m_pType != null && !m_pTypeDefault)
        xmlString.append(" pType=\"").append(m_pType.intValue()).append("\"");
      xmlString.append( " nVars=\"").append(m_nVars.intValue()).append("\"");
      xmlString.append( " order=\"").append(m_order.intValue()).append("\"");
      xmlString.append( " nCoefficients=\"").append(m_nCoefficients.intValue()).append("\"");

      xmlString.append(">\n");

      // The coefficient line is written without the spacing prefix; only the opening and closing
      // tags of the polynomial are indented.
      xmlString.append( "<polynomialCoefficients>");
      for(int i=0; i< m_polynomialCoefficients.size(); i++)
      {
        if(i==0)
          xmlString.append(((Double)m_polynomialCoefficients.elementAt(i)).doubleValue());
        else
          xmlString.append(" ").append(((Double)m_polynomialCoefficients.elementAt(i)).doubleValue());
      }
      xmlString.append( "</polynomialCoefficients>\n");
      
      xmlString.append( spacing).append( "</" ).append( name).append( ">\n");
    }

    /**
     * Populates MetadataInfo object with specified Polynomial model XML. The
     * rootNode argument must be the node of <pPolynomial>,
     * <qPolynomial>, <rPolynomial> or <sPolynomial>.
     * 
     * @param rootNode
     *            XML node specific to local member
     */
    void populateMetadata(Node rootNode) throws GeoRasterException
    {
      Element rootElement = (Element)rootNode;
      // The old coefficients are cleared first, so repopulating replaces the list rather than
      // appending to it. Headers not present in the XML keep their previous values.
      m_polynomialCoefficients.removeAllElements();
      NamedNodeMap nnm=rootElement.getAttributes();
      for( int i=0; i<nnm.getLength(); i++)
      {
        Node attrNode=nnm.item(i);
        String attrName = attrNode.getNodeName();
        // Attribute names here are matched exactly and case-sensitively, unlike
        // RationalPolynomialType and the outer class, which ignore case. The value comes straight
        // from getNodeValue.
        String attrValue = attrNode.getNodeValue();
        
        try{
          if( attrName.equals("pType"))
          {
            m_pType = Integer.valueOf(attrValue);
            m_pTypeDefault=false;
          }else if( attrName.equals("nVars"))
            m_nVars = Integer.valueOf(attrValue);
          else if( attrName.equals("order"))
            m_order = Integer.valueOf(attrValue);
          else if( attrName.equals("nCoefficients"))
            m_nCoefficients = Integer.valueOf(attrValue);
        }catch( Exception ex)
        {
        }
      }
      NodeList nlKids = rootElement.getChildNodes();
      for( int i=0; i<nlKids.getLength(); i++)
      {
        if( ! ( nlKids.item(i) instanceof Element))
          continue;
        Element el = (Element)nlKids.item(i);
        String elName = el.getNodeName();
        String elValue = (el.getFirstChild() == null)?
                  null : el.getFirstChild().getNodeValue();
        try {
          // Only the first child node's text is split on whitespace. A token that is not a number
          // throws out of the while loop, and the coefficients parsed before it are kept: "1.5 x
          // 2" yields just [1.5].
          if( elName.equalsIgnoreCase("polynomialCoefficients"))
          {
            if( elValue == null)
              continue;
            StringTokenizer st = new StringTokenizer( elValue);
            while( st.hasMoreTokens())
            {
              Double pCoeff = Double.parseDouble( st.nextToken());
              m_polynomialCoefficients.addElement( pCoeff);
            }
          }
        }catch( Exception ex)
        {
        }
      }
    } //populateMetadata()
  }//PolynomialType

  /**
   * GCP-based georeference data: an optional fitting-method code and an ordered list of GCPType
   * points.
   */
  class GCPGeoreferenceType
  {
    Integer m_FFMethod = null;

    /**
     * Starts as an empty list and is never null, which getGcpPoints and addGcpPoints rely on.
     */
    List<GCPType> m_gcp = new ArrayList<GCPType>();

    /**
     * Checks each point in list order and throws on the first invalid one; an empty list passes.
     */
    boolean validate( String morphName)
      throws GeoRasterException
    {
      for( int i=0; i< m_gcp.size(); i++)
      {       
        GCPType gcp = m_gcp.get(i);
        gcp.validate(morphName);
      }

      return true;
    }

    protected void getJSONString( StringBuilder jsonString,
                      String morphName) throws GeoRasterException
    {
      // The FFMethod entry and a comma are written only when a method code is set. The gcp array
      // follows, with a comma between consecutive point objects.
      jsonString.append("\"").append(morphName).append("\":{");

      if( m_FFMethod != null)
      {
        switch( m_FFMethod)
        {
          case GEOREFERENCE_TYPE_AFFINE:
            jsonString.append( "\"FFMethod\":\"Affine\"");
            break;
          case GEOREFERENCE_TYPE_DLT:
            jsonString.append( "\"FFMethod\":\"DLT\"");
            break;
          case GEOREFERENCE_TYPE_RPC:
            jsonString.append( "\"FFMethod\":\"RPC\"");
            break;
          case GEOREFERENCE_TYPE_QUADRATICPOLYNOMIAL:
            jsonString.append( "\"FFMethod\":\"QuadraticPolynomial\"");
            break;
          case GEOREFERENCE_TYPE_CUBICPOLYNOMIAL:
            jsonString.append( "\"FFMethod\":\"CubicPolynomial\"");
            break;
          case GEOREFERENCE_TYPE_QUADRATICRATIONAL:
            jsonString.append( "\"FFMethod\":\"QuadraticRational\"");
            break;
        }
        jsonString.append(",");
      }

      jsonString.append("\"gcp\":[");

      for( int i=0; i< m_gcp.size(); i++)
      {
        if( i==0)
        {
          GCPType gcp = m_gcp.get(i);
          gcp.getJSONString( jsonString, "gcp");
        }
        else
        {
          jsonString.append(",");
          GCPType gcp = m_gcp.get(i);
          gcp.getJSONString( jsonString, "gcp");
        }
      }

      jsonString.append("]}");
    }

    void getXMLString( String spacing,
                       StringBuilder xmlString)
                       throws GeoRasterException
    {
      String morphName="gcpGeoreferenceModel"; 
      // The element name is fixed as gcpGeoreferenceModel. The method name becomes its FFMethod
      // attribute, and each point becomes an indented gcp child.
      xmlString.append(spacing).append("<").append(morphName);
      if( m_FFMethod != null)
      {
        switch( m_FFMethod)
        {
          case GEOREFERENCE_TYPE_AFFINE:
            xmlString.append( " FFMethod=\"Affine\"");
            break;
          case GEOREFERENCE_TYPE_DLT:
            xmlString.append( " FFMethod=\"DLT\"");
            break;
          case GEOREFERENCE_TYPE_RPC:
            xmlString.append( " FFMethod=\"RPC\"");
            break;
          case GEOREFERENCE_TYPE_QUADRATICPOLYNOMIAL:
            xmlString.append( " FFMethod=\"QuadraticPolynomial\"");
            break;
          case GEOREFERENCE_TYPE_CUBICPOLYNOMIAL:
            xmlString.append( " FFMethod=\"CubicPolynomial\"");
            break;
          case GEOREFERENCE_TYPE_QUADRATICRATIONAL:
            xmlString.append( " FFMethod=\"QuadraticRational\"");
            break;
        }
      }
      xmlString.append(">\n");

      for( int i=0; i< m_gcp.size(); i++)
      {
        GCPType gcp = m_gcp.get(i);
        gcp.getXMLString(spacing+"  ", "gcp",xmlString);
      }
      xmlString.append(spacing).append("</").append(morphName).append(">\n");
    }

    /**
     * Populates MetadataInfo object with specified GCP XML
     * 
     * @param rootNode
     *            XML node specific to local member
     */
    void populateMetadata(Node rootNode) throws GeoRasterException
    {
      Element rootElement = (Element)rootNode;
      // The point list is cleared first, so repeated loads do not append. FFMethod changes only
      // when the attribute names a known method, compared ignoring case.
      m_gcp.clear();
      NamedNodeMap nnm=rootElement.getAttributes();
      for( int i=0; i<nnm.getLength(); i++)
      {
        Node attrNode=nnm.item(i);
        String attrName = attrNode.getNodeName();
        String attrValue = attrNode.getNodeValue();
        try{
          if( attrName.equalsIgnoreCase("FFMethod"))
          {
            if( attrValue.equalsIgnoreCase("Affine"))
              m_FFMethod = GEOREFERENCE_TYPE_AFFINE;
            else if( attrValue.equalsIgnoreCase("DLT"))
              m_FFMethod = GEOREFERENCE_TYPE_DLT;
            else if( attrValue.equalsIgnoreCase("CubicPolynomial"))
              m_FFMethod = GEOREFERENCE_TYPE_CUBICPOLYNOMIAL;
            else if( attrValue.equalsIgnoreCase("QuadraticPolynomial"))
              m_FFMethod = GEOREFERENCE_TYPE_QUADRATICPOLYNOMIAL;
            else if( attrValue.equalsIgnoreCase("QuadraticRational"))
              m_FFMethod = GEOREFERENCE_TYPE_QUADRATICRATIONAL;
            else if( attrValue.equalsIgnoreCase("RPC"))
              m_FFMethod = GEOREFERENCE_TYPE_RPC;
          }
        }
        catch( Exception ex)
        {
        }
      }
      // Only gcp children are read, compared ignoring case, and each becomes a new GCPType in
      // document order.
      NodeList nlKids = rootElement.getChildNodes();
      for( int i=0; i<nlKids.getLength(); i++)
      {
        if( ! ( nlKids.item(i) instanceof Element))
          continue;
        Element el = (Element)nlKids.item(i);
        String elName = el.getNodeName();
        try {
          if( elName.equalsIgnoreCase("gcp"))
          {
            // The point is added to the list before it is populated, so it is kept even if
            // population throws part-way, holding whatever fields were parsed.
            GCPType gcp = new GCPType();
            m_gcp.add( gcp);
            gcp.populateMetadata( el);
          }
        }
        catch( Exception ex)
        {
        }
      }
    } //populateMetadata()
  }//GCPGeoreference

  /**
   * One ground control point as stored in metadata. row, column, x and y are primitives that
   * default to 0 and are always serialized; the other fields are objects and are written only when
   * set.
   */
  class GCPType
  {
    String m_ID = null;
    String m_description = null;
    Integer m_type = null;
    Integer m_cellDimension = null;
    double m_row = 0;
    double m_column = 0;
    Integer m_vertical = null;
    Integer m_modelDimension = null;
    double m_x = 0;
    double m_y = 0;
    Double m_z = null;
    Double m_xRMS = null;
    Double m_yRMS = null;
    Double m_zRMS = null;
    Integer m_status = null;

    /**
     * type, cellDimension and modelDimension are required; every other field may be missing.
     */
    boolean validate( String morphName)
      throws GeoRasterException
    {
      if( m_type == null ||
          m_cellDimension == null ||
          m_modelDimension == null )
          throw new GeoRasterException("Invalid metadata::spatialReferenceInfo::"
                 + morphName);
      return true;
    }

    void getJSONString( StringBuilder jsonString,
                        String morphName)
                          throws GeoRasterException
    {
      // firstSubitem ensures commas appear only between members. Because row and column are always
      // written, everything after them starts with its own comma.
      jsonString.append( "{\n");

      boolean firstSubitem = true;

      if( m_ID != null)
      {
        jsonString.append("\"ID\":\"").append(GeorXml.escapeJSON(m_ID)).append("\"");
        firstSubitem = false;
      }
      if( m_description != null)
      {
        if(!firstSubitem)
          jsonString.append(",\n");
        jsonString.append("\"description\":\"").append(GeorXml.escapeJSON(m_description)).append("\"");
        firstSubitem = false;
      }
      if( m_type != null)
      {
        if(!firstSubitem)
          jsonString.append(",\n");
        // The JSON key for the point type is gcpPointType, while the XML attribute is named type;
        // both use the names ControlPoint and CheckPoint.
        switch( m_type)
        {
          case GCPPOINT_TYPE_CONTROLPOINT:
            jsonString.append("\"gcpPointType\":\"ControlPoint\"");
            firstSubitem = false;
            break;
          case GCPPOINT_TYPE_CHECKPOINT:
            jsonString.append("\"gcpPointType\":\"CheckPoint\"");
            firstSubitem = false;
            break;
        }
      }
      if( m_cellDimension != null)
      {
        if(!firstSubitem)
          jsonString.append(",\n");
        jsonString.append("\"cellDimension\":")
             .append( m_cellDimension.intValue());
        firstSubitem = false;
      }
      if(!firstSubitem)
        jsonString.append(",\n");
      jsonString.append("\"row\":").append( m_row);
      jsonString.append(",\"column\":").append( m_column);

      if( m_vertical != null)
        jsonString.append(",\"vertical\":")
             .append( m_vertical.intValue());

      if( m_modelDimension != null)
        jsonString.append(",\"modelDimension\":")
           .append( m_modelDimension.intValue());

      jsonString.append(",\"x\":").append( m_x);
      jsonString.append(",\"y\":").append( m_y);

      if( m_z != null)
        jsonString.append(",\"z\":").append( m_z);
      if( m_xRMS != null)
        jsonString.append(",\"xRMS\":").append( m_xRMS.doubleValue());
      if( m_yRMS != null)
        jsonString.append(",\"yRMS\":").append( m_yRMS.doubleValue());
      if( m_zRMS != null)
        jsonString.append(",\"zRMS\":").append( m_zRMS.doubleValue());
      if( m_status != null)
      {
        // Each status code maps to its name; a code outside 0 to 4 writes no status.
        switch( m_status)
        {
          case GCPPOINT_STATUS_MEASURED:
            jsonString.append(",\"status\":\"Measured\"");
            break;
          case GCPPOINT_STATUS_REMOVED:
            jsonString.append(",\"status\":\"Removed\"");
            break;
          case GCPPOINT_STATUS_ESTIMATED:
            jsonString.append(",\"status\":\"Estimated\"");
            break;
          case GCPPOINT_STATUS_VALIDATED:
            jsonString.append(",\"status\":\"Validated\"");
            break;
          case GCPPOINT_STATUS_INVALID:
            jsonString.append(",\"status\":\"Invalid\"");
            break;
        }
      }
      jsonString.append("\n").append("}");
    } //getJSONString()

    void getXMLString ( String spacing,
                        String morphName,
                        StringBuilder xmlString)
      throws GeoRasterException
    {
      // Every field is an attribute of a single gcp element with no content, which is closed on
      // its own indented line. ID and description are escaped with GeorXml.escapeXML.
      xmlString.append(spacing).append( "<").append( morphName);

      if( m_ID != null)
        xmlString.append(" ID=\"").append(GeorXml.escapeXML(m_ID)).append("\"");
      if( m_description != null)
        xmlString.append(" description=\"").append(GeorXml.escapeXML(m_description)).append("\"");

      if( m_type != null)
      {
        switch( m_type)
        {
          case GCPPOINT_TYPE_CONTROLPOINT:
            xmlString.append(" type=\"ControlPoint\"");
            break;
          case GCPPOINT_TYPE_CHECKPOINT:
            xmlString.append(" type=\"CheckPoint\"");
            break;
        }
      }
      if( m_cellDimension != null)
        xmlString.append( " cellDimension=\"")
           .append(m_cellDimension.intValue()).append("\"");

      xmlString.append( " row=\"").append(m_row).append("\"");
      xmlString.append( " column=\"").append(m_column).append("\"");

      if( m_vertical != null)
        xmlString.append( " vertical=\"").append(m_vertical.intValue()).append("\"");

      if( m_modelDimension != null)
        xmlString.append( " modelDimension=\"").append(m_modelDimension.intValue()).append("\"");

      xmlString.append( " x=\"").append(m_x).append("\"");
      xmlString.append( " y=\"").append(m_y).append("\"");
      if( m_z != null)
        xmlString.append( " z=\"").append(m_z.doubleValue()).append("\"");

      if( m_xRMS != null)
        xmlString.append( " xRMS=\"").append(m_xRMS.doubleValue()).append("\"");
      if( m_yRMS != null)
        xmlString.append( " yRMS=\"").append(m_yRMS.doubleValue()).append("\"");
      if( m_zRMS != null)
        xmlString.append( " zRMS=\"").append(m_zRMS.doubleValue()).append("\"");

      if( m_status != null)
      {
        switch( m_status)
        {
          case GCPPOINT_STATUS_MEASURED:
            xmlString.append(" status=\"Measured\"");
            break;
          case GCPPOINT_STATUS_REMOVED:
            xmlString.append(" status=\"Removed\"");
            break;
          case GCPPOINT_STATUS_ESTIMATED:
            xmlString.append(" status=\"Estimated\"");
            break;
          case GCPPOINT_STATUS_VALIDATED:
            xmlString.append(" status=\"Validated\"");
            break;
          case GCPPOINT_STATUS_INVALID:
            xmlString.append(" status=\"Invalid\"");
            break;
        }
      }

      xmlString.append(">\n");

      xmlString.append(spacing).append( "</" ).append( morphName).append( ">\n");
    }

    /**
     * Populates MetadataInfo object with specified GCP XML. The
     * rootNode argument must be the node of <gcp>.
     * 
     * @param rootNode
     *            XML node specific to local member
     */
    void populateMetadata(Node rootNode) throws GeoRasterException
    {
      // Attribute names are compared ignoring case, so xRms matches the xRMS attribute that
      // getXMLString writes. Each value is parsed inside its own try, so a bad number leaves only
      // that field at its default.
      Element rootElement = (Element)rootNode;
      NamedNodeMap nnm=rootElement.getAttributes();
      for( int i=0; i<nnm.getLength(); i++)
      {
        Node attrNode=nnm.item(i);
        String attrName = attrNode.getNodeName();
        String attrValue = attrNode.getNodeValue();
        
        try{
          if( attrName.equalsIgnoreCase("ID"))
            m_ID = attrValue;
          else if( attrName.equalsIgnoreCase("description"))
            m_description = attrValue;
          else if( attrName.equalsIgnoreCase("type"))
          {
            // The type of GCP: control point|checkpoint
            if( attrValue.equalsIgnoreCase("CheckPoint"))
              m_type = GCPPOINT_TYPE_CHECKPOINT;
            else
              m_type = GCPPOINT_TYPE_CONTROLPOINT;
          }
          else if( attrName.equalsIgnoreCase("cellDimension"))
            m_cellDimension = Integer.parseInt(attrValue);
          else if( attrName.equalsIgnoreCase("row"))
            m_row = Double.parseDouble(attrValue);
          else if( attrName.equalsIgnoreCase("column"))
            m_column = Double.parseDouble(attrValue);
          else if( attrName.equalsIgnoreCase("vertical"))
            m_vertical = Integer.parseInt(attrValue);
          else if( attrName.equalsIgnoreCase("modelDimension"))
            m_modelDimension = Integer.parseInt(attrValue);
          else if( attrName.equalsIgnoreCase("x"))
            m_x = Double.parseDouble(attrValue);
          else if( attrName.equalsIgnoreCase("y"))
            m_y = Double.parseDouble(attrValue);
          else if( attrName.equalsIgnoreCase("z"))
            m_z =Double.parseDouble( attrValue);
          else if( attrName.equalsIgnoreCase("xRms"))
            m_xRMS =Double.parseDouble( attrValue);
          else if( attrName.equalsIgnoreCase("yRms"))
            m_yRMS =Double.parseDouble( attrValue);
          else if( attrName.equalsIgnoreCase("zRms"))
            m_zRMS =Double.parseDouble( attrValue);
          else if( attrName.equalsIgnoreCase("status"))
          {
            // An unknown status name leaves m_status unchanged, so it stays null for a new point.
            if( attrValue.equalsIgnoreCase("Estimated"))
              m_status = GCPPOINT_STATUS_ESTIMATED;
            else if( attrValue.equalsIgnoreCase("Invalid"))
              m_status = GCPPOINT_STATUS_INVALID;
            else if( attrValue.equalsIgnoreCase("Measured"))
              m_status = GCPPOINT_STATUS_MEASURED;
            else if( attrValue.equalsIgnoreCase("Removed"))
              m_status = GCPPOINT_STATUS_REMOVED;
            else if( attrValue.equalsIgnoreCase("Validated"))
              m_status = GCPPOINT_STATUS_VALIDATED;
          }
        }catch( Exception ex)
        {
        }
      }
    } //populateMetadata()
  }//GCPType
}
