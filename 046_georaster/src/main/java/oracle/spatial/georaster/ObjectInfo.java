package oracle.spatial.georaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ObjectInfo class contains methods to manipulate the objectInfo element
 * in SDO_GEORASTER.metadata.
 */
public class ObjectInfo
{
  /**
   * Raster type. A valid value has 2 as its ten-thousands digit, 0 or 1 as
   * its thousands digit and 0 as its hundreds digit.
   */
  private Integer m_rasterType;
  /**
   * A user-provided identifier for the image.
   * This is a free-form string for your use.
   */
  private String m_ID;
  /**
   * A description of the image. This is a free-form string for your use.
   * Each String in the array is a line.
   */
  private List<String> m_description;
  /**
   * Major version identification of the generating software/process. 
   * This is a free-form string for your use.
   */
  private String m_majorVersion;
  /**
   * Minor version identification of the generating software/process.
   * This is a free-form string for your use.
   */
  private String m_minorVersion;
  /**
   * Flag indicating whether the raster is blank.
   * A blank GeoRaster object has no cell values.
   * The flag should be TRUE for a blank GeoRaster object.
   */
  private Boolean m_isBlank;
  /**
   * Flag indicating that isBlank was read from an empty element
   * and therefore defaulted to false.
   */
  private boolean m_isBlankDefault;
  /**
   * The value used to represent nodata in the object.
   */
  private Double m_blankCellValue;
  /**
   * The default value used to represent red.
   */
  private Long m_defaultRed;
  /**
   * The default value used to represent green.
   */
  private Long m_defaultGreen;
  /**
   * The default value used to represent blue.
   */
  private Long m_defaultBlue;
  /**
   * The default value used to represent alpha.
   */
  private Long m_defaultAlpha;
  /**
   * The default pyramid level.
   */
  private Long m_defaultPyramidLevel;

  /**
   * Constructs an ObjectInfo object and initiates its member variables.
   */
  protected ObjectInfo(JGeoRasterMeta m_jgeor_meta)
  {
    // Every field starts unset. rasterType and isBlank must be filled, by parsing or by setters,
    // before validate or either writer will succeed.
    initialize();
  }

  ///////////////////////////////////////////////////////////////////////////
  /////////       PUBLIC SET/GET METHODS                          //////////
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Gets the type of the raster.
   * @return the raster type, or null if it has not been set.
   */
  public Integer getRasterType()
  {
    return m_rasterType;
  }

  /**
   * Gets the id of the raster.
   * @return the raster id, or null if it has not been set.
   */
  public String getUserID()
  {
    return m_ID;
  }

  /**
   * Sets the id of the raster.
   * @param m_ID The id
   */
  public void setUserID(String m_ID)
  {
    this.m_ID = m_ID;
  }

  /**
   * Gets the description about the raster.
   * Each String in the array is a line.
   * @return the description, or null if it has not been set.
   */
  public String[] getDescription()
  {
    if (m_description == null)
      return null;
    
    // A new array is built on each call, so changing it does not change the stored lines. An empty
    // list gives an empty array, not null.
    String[] ss = new String[m_description.size()];
    m_description.toArray(ss);
    return ss;
  }

  /**
   * Sets the description about the raster.
   * Each String in the array is a line. A null array is ignored.
   * @param ss The description to associate with the raster.
   */
  public void setDescription(String[] ss)
  {
    if (ss == null)
      return;
    
    // Arrays.asList wraps the caller's array without copying, so later writes to ss show through,
    // and the list is fixed-size. populateMetadata calls initialize before adding, so it never
    // adds to this list.
    m_description = Arrays.asList(ss);
  }

  /**
   * Gets the major version id about the raster.
   * @return the major version id, or null if it has not been set.
   */
  public String getMajorVersion()
  {
    return m_majorVersion;
  }

  /**
   * Sets the major version id about the raster.
   * @param majorVersion a String identifier
   */
  public void setMajorVersion(String majorVersion)
  {
    m_majorVersion = majorVersion;
  }

  /**
   * Gets the minor version id about the raster.
   * @return the minor version id, or null if it has not been set.
   */
  public String getMinorVersion()
  {
    return m_minorVersion;
  }

  /**
   * Sets the minor version id about the raster.
   * @param minorVersion String identifier
   */
  public void setMinorVersion(String minorVersion)
  {
    m_minorVersion = minorVersion;
  }
    
  /**
   * Checks whether the raster is blank.
   * A blank GeoRaster object has no cell values.
   * 
   * @return TRUE specifies a blank raster; 
   *         FALSE specifies a non-blank raster;
   *         null specifies that the value has not been set.
   */
  public Boolean isBlank()
  {
    return m_isBlank;
  }

  /**
   * Sets whether the raster is blank.
   * @param blank TRUE to designate the raster as blank; FALSE otherwise
   */
  protected void setBlank(boolean blank)
  {
    // This always stores a non-null value. m_isBlankDefault is left unchanged, so if it is set and
    // blank is false, the XML writer still emits an empty isBlank element.
    m_isBlank = blank;
  }
  
  /**
   * Gets the default Nodata value of the rasters.
   * @return the default Nodata value, or null if it has not been set.
   */
  public Double getBlankCellValue()
  {
    return m_blankCellValue;
  }

  /**
   * Sets the default Nodata value for the rasters.
   * @param blankv the nodata value
   */
  public void setBlankCellValue(Double blankv)
  {
    m_blankCellValue = blankv;
  }

  /**
   * Gets the default red value of a GeoRaster object, for rendering.
   * @return the default red value, or null if it has not been set.
   */
  public Long getDefaultRed()
  {
    return m_defaultRed;
  }

  /**
   * Sets the default red value for a GeoRaster object, for rendering.
   * @param m_defaultRed The value to which the default red for the
   *                     GeoRaster object is to be set.
   */
  public void setDefaultRed(Long m_defaultRed)
  {
    this.m_defaultRed = m_defaultRed;
  }

  /**
   * Gets the default green value of a GeoRaster object, for rendering.
   * @return the default green value, or null if it has not been set.
   */
  public Long getDefaultGreen()
  {
    return m_defaultGreen;
  }

  /**
   * Sets the default green value for a GeoRaster object, for rendering.
   * @param m_defaultGreen The value to which the default green for the
   * GeoRaster object is to be set.
   */
  public void setDefaultGreen(Long m_defaultGreen)
  {
    this.m_defaultGreen = m_defaultGreen;
  }

  /**
   * Gets the default blue value of a GeoRaster object, for rendering.
   * @return the default blue value, or null if it has not been set.
   */
  public Long getDefaultBlue()
  {
    return m_defaultBlue;
  }

  /**
   * Sets the default blue value for a GeoRaster object, for rendering.
   * @param m_defaultBlue The value to which the default blue for the
   * GeoRaster object is to be set.
   */
  public void setDefaultBlue(Long m_defaultBlue)
  {
    this.m_defaultBlue = m_defaultBlue;
  }
    
  ///////////////////////////////////////////////////////////////////////////
  /////////       PROTECTED SET/GET METHODS                       //////////
  ///////////////////////////////////////////////////////////////////////////
  /**
   * Re-initiates member variables.
   */
  protected void initialize()
  {
    // Unset fields are skipped by both writers, except rasterType and isBlank, which make them
    // throw.
    m_rasterType = null;
    m_ID = null;
    m_description = null;
    m_majorVersion = null;
    m_minorVersion = null;
    m_isBlank = null;
    // Cleared so that the next parse decides anew whether isBlank came from an empty element.
    m_isBlankDefault = false;
    m_blankCellValue = null;
    m_defaultRed = null;
    m_defaultGreen = null;
    m_defaultBlue = null;
    m_defaultAlpha = null;
    m_defaultPyramidLevel = null;
  }

  /**
   * Sets the raster type of the objectInfo.
   * @param m_rasterType The raster type.
   */
  protected void setRasterType(Integer m_rasterType)
  {
    this.m_rasterType = m_rasterType;
  }

  /**
   * Validates the contents of the objectInfo.
   * @return The empty String "" if valid; otherwise an error message that describes
   * why the objectInfo is invalid.
   */
  protected String validateContent()
  {
    String errMsg = "";
    // Worked example: 21001 passes, since 21001/10000 = 2, (1001)/1000 = 1 and (1)/100 = 0. 20101
    // fails on its hundreds digit 1, and 31001 and 2001 fail on the ten-thousands digit, so
    // anything from 30000 up is rejected.
    if (m_rasterType == null
        || (m_rasterType / 10000) != 2 ||
          ((m_rasterType % 10000)/1000 != 0 && 
           (m_rasterType % 10000)/1000 != 1) ||
        (m_rasterType % 1000)/100 != 0)
      errMsg += "The objectInfo/rasterType is invalid.\n";

    // A blank object must carry a blankCellValue. Messages accumulate, each ending in a newline,
    // so both problems can be reported together.
    if (m_isBlank == null)
      errMsg += "The objectInfo/isBlank could not be found.\n";
    else if (m_isBlank && m_blankCellValue == null)
       errMsg+="The objectInfo/blankCellValue could not be found in the " +
               "metadata of a blank GeoRaster object.\n";

    return errMsg;
  }

  /**
   * Checks whether the objectInfo is valid.
   * @throws GeoRasterException If the objectInfo is in an invalid state.
   */
  protected boolean validate() throws GeoRasterException
  {
    // Only presence is checked here. The digit rule on rasterType lives in validateContent. This
    // returns true or throws, never false.
    if (m_rasterType == null)
      throw new GeoRasterException(
                "Invalid metadata::objectInfo::rasterType");
    if (m_isBlank == null)
      throw new GeoRasterException(
                "Invalid metadata::objectInfo::isBlank");
    return true;
  }

  /**
   * Produces a JSON string of objectInfo.
   * @param sb The StringBuilder onto which the JSON string is appended
   * @throws GeoRasterException If the objectInfo is not in a valid state.
   */
  protected void getJSONString(StringBuilder sb) throws GeoRasterException
  {
    // The opening brace is appended before the rasterType check, so on an exception sb is left
    // holding a partial object.
    sb.append("\"objectInfo\":{");

    // rasterType
    if (m_rasterType == null)
      throw new GeoRasterException(
                "Invalid metadata::objectInfo::rasterType");

    sb.append("\"rasterType\":").append(m_rasterType);

    // ID
    if (m_ID != null)
      sb.append(",\"ID\":\"").append(GeorXml.escapeJSON(m_ID)).append("\"");

    // description
    String desc = "";
    // Lines are joined with no separator, so ["ab", "cd"] becomes "abcd". An absent list, or lines
    // that are all empty, leave out the description key.
    if (m_description != null && m_description.size() > 0)
      for (int i = 0; i < m_description.size(); i++)
        desc += m_description.get(i);
    if (desc.length() > 0)
      sb.append(",\"description\":\"").append(GeorXml.escapeJSON(desc)).append("\"");

    // majorVersion
    if (m_majorVersion != null)
      sb.append(",\"majorVersion\":\"").append(GeorXml.escapeJSON(m_majorVersion)).append("\"");

    // minorVersion
    if (m_minorVersion != null)
      sb.append(",\"minorVersion\":\"").append(GeorXml.escapeJSON(m_minorVersion)).append("\"");

    // isBlank
    if (m_isBlank == null)
      throw new GeoRasterException(
                "Invalid metadata::objectInfo::isBlank");

    // JSON has no empty-element form, so an isBlank defaulted from an empty element is written as
    // false, the same as an explicit false.
    if (!m_isBlank && m_isBlankDefault)
      sb.append(",\"isBlank\":").append("false"); 
    else
      sb.append(",\"isBlank\":").append(m_isBlank);

    // blankCellValue
    if (m_blankCellValue != null)
      sb.append(",\"blankCellValue\":").append(m_blankCellValue);
    // defaultRed
    if (m_defaultRed != null)
      sb = sb.append(",\"defaultRed\":").append(m_defaultRed);
    // defaultGreen
    if (m_defaultGreen != null)
      sb = sb.append(",\"defaultGreen\":").append(m_defaultGreen);
    // defaultBlue
    if (m_defaultBlue != null)
      sb = sb.append(",\"defaultBlue\":").append(m_defaultBlue);
    // defaultAlpha
    if (m_defaultAlpha != null)
      sb = sb.append(",\"defaultAlpha\":").append(m_defaultAlpha);
    // defaultPyramidLevel
    if (m_defaultPyramidLevel != null)
      sb = sb.append(",\"defaultPyramidLevel\":").append(m_defaultPyramidLevel);

    sb.append("}");
  }

  /**
   * Produces a XML string of objectInfo.
   * @param padding The indentation prefix for each XML line.
   * @param sb The StringBuilder onto which the XML string is appended
   */
  protected void getXMLString(String padding,
                              StringBuilder sb) throws GeoRasterException
  {
    // As in getJSONString, whatever was appended before a missing required field stays in sb when
    // the exception is thrown.
    sb.append(padding).append("<objectInfo>\n");

    // rasterType
    if (m_rasterType == null)
      throw new GeoRasterException(
                "Invalid metadata::objectInfo::rasterType");

    sb.append(padding).append("  ").append("<rasterType>").
       append(m_rasterType).
       append("</rasterType>\n");


    // ID
    if (m_ID != null)
      sb.append(padding).append("  ").append("<ID>").
         append(GeorXml.escapeXML(m_ID)).append("</ID>\n");

    // description
    if (m_description != null && m_description.size() > 0)
    {
      // Each stored line becomes its own description element, in stored order, and
      // populateMetadata reads each one back as one line.
      for (int i = 0; i < m_description.size(); i++)
        sb.append(padding).append("  ").
           append("<description>").
           append(m_description.get(i) == null ? "" : GeorXml.escapeXML(m_description.get(i))).
           append("</description>\n");
    }

    // majorVersion
    if (m_majorVersion != null)
      sb.append(padding).append("  ").
         append("<majorVersion>").
         append(GeorXml.escapeXML(m_majorVersion)).
         append("</majorVersion>\n");

    // minorVersion
    if (m_minorVersion != null)
      sb.append(padding).append("  ").
         append("<minorVersion>").
         append(GeorXml.escapeXML(m_minorVersion)).
         append("</minorVersion>\n");

    // isBlank
    if (m_isBlank == null)
      throw new GeoRasterException(
                "Invalid metadata::objectInfo::isBlank");

    // An isBlank read from an empty element is written back empty, so a read-then-write round trip
    // keeps the element's form instead of turning it into false.
    if (!m_isBlank && m_isBlankDefault)
      sb.append(padding).append("  ").
         append("<isBlank></isBlank>\n");
    else
      sb.append(padding).append("  ").
         append("<isBlank>").append(m_isBlank).append("</isBlank>\n");

    // blankCellValue
    if (m_blankCellValue != null)
      sb.append(padding).append("  ").
         append("<blankCellValue>").
         append(m_blankCellValue).
         append("</blankCellValue>\n");

    // defaultRed
    if (m_defaultRed != null)
      sb.append(padding).append("  ").
         append("<defaultRed>").
         append(m_defaultRed).
         append("</defaultRed>\n");
    // defaultGreen
    if (m_defaultGreen != null)
      sb.append(padding).append("  ").
         append("<defaultGreen>").
         append(m_defaultGreen).
         append("</defaultGreen>\n");

    // defaultBlue
    if (m_defaultBlue != null)
      sb.append(padding).append("  ").
         append("<defaultBlue>").
         append(m_defaultBlue).
         append("</defaultBlue>\n");

    // defaultAlpha
    if (m_defaultAlpha != null)
      sb.append(padding).append("  ").
         append("<defaultAlpha>").
         append(m_defaultAlpha).
         append("</defaultAlpha>\n");

    // defaultPyramidLevel
    if (m_defaultPyramidLevel != null)
      sb.append(padding).append("  ").
         append("<defaultPyramidLevel>").
         append(m_defaultPyramidLevel).
         append("</defaultPyramidLevel>\n");

    sb.append(padding).append("</objectInfo>\n");
  }

  /**
   * Populates the objectInfo from an XML node.
   * @param objectInfoNode The XML node for the objectInfo.
   */
  protected void populateMetadata(Node objectInfoNode)
  {
    // Resetting first means nothing from an earlier parse survives, and a null node leaves every
    // field unset.
    initialize();

    if (objectInfoNode == null)
      return;

    NodeList nodeList = objectInfoNode.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      // Only element children carry fields, so text, whitespace and comment children are skipped.
      if (!(nodeList.item(i) instanceof Element))
        continue;
      Element ele = (Element)nodeList.item(i);
      String eleName = ele.getNodeName();
      // Only the first child's value is used. An empty element gives null, which each branch below
      // either handles or fails to parse.
      String value = ele.getFirstChild() == null ?
                         null : ele.getFirstChild().getNodeValue();
      // A value that fails to parse, including null for the numeric fields, is dropped, and that
      // field keeps what it had while later elements are still read. Repeated elements overwrite
      // the earlier value, except description, which appends.
      try 
      {
        // Element names match regardless of case, and unknown names are ignored.
        if (eleName.equalsIgnoreCase("rasterType"))
          m_rasterType = Integer.valueOf(value);
        else if (eleName.equalsIgnoreCase("ID"))
          m_ID = value;
        else if (eleName.equalsIgnoreCase("description"))
        {
          if (m_description == null)
            m_description = new ArrayList<String>();
            
          m_description.add(value == null ? "" : value);
        }
        else if (eleName.equalsIgnoreCase("majorVersion"))
          m_majorVersion = value;
        else if (eleName.equalsIgnoreCase("minorVersion"))
          m_minorVersion = value;
        else if (eleName.equalsIgnoreCase("isBlank"))
        {
          // An empty isBlank means false, and the flag lets the XML writer restore the empty
          // element. Any other text except TRUE in any case, after trimming, also means false, so
          // "yes" gives false.
          if (value == null)
          {
            m_isBlank = false;
            m_isBlankDefault = true;
          }
          else if (value.trim().equalsIgnoreCase("TRUE"))
            m_isBlank = true;
          else
            m_isBlank = false;
        }
        else if (eleName.equalsIgnoreCase("blankCellValue"))
          m_blankCellValue = Double.valueOf(value);
        else if (eleName.equalsIgnoreCase("defaultRed"))
          m_defaultRed = Long.valueOf(value);
        else if (eleName.equalsIgnoreCase("defaultGreen"))
          m_defaultGreen = Long.valueOf(value);
        else if (eleName.equalsIgnoreCase("defaultBlue"))
          m_defaultBlue = Long.valueOf(value);
        else if (eleName.equalsIgnoreCase("defaultAlpha"))
          m_defaultAlpha = Long.valueOf(value);
        else if (eleName.equalsIgnoreCase("defaultPyramidLevel"))
          m_defaultPyramidLevel = Long.valueOf(value);
      }
      catch(Exception e)
      {
        // Parse errors are printed only when JGeoRaster.m_debug is set; otherwise they pass
        // silently.
        if (JGeoRaster.m_debug)
          e.printStackTrace();
      }
    }
  }
}
