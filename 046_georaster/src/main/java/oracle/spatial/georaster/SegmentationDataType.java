/*
 * Holds the total and first segment numbers and an extent for one named segmentation element;
 * populateMetadata fills them from the element's children, and getJSONString or getXMLString
 * writes them back. The constructor always creates the extent, and parsing, output and validation
 * of the extent are handed to ExtentType. Empty totalSegNumber or firstSegNumber elements are read
 * as 1 with a matching Default flag. Both writers and validate throw GeoRasterException, naming
 * m_name in the message, when either segment number is still null.
 */
package oracle.spatial.georaster;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The SegmentationDataType class holds the segment numbers and extent
 * of a segmentation element in SDO_GEORASTER.metadata.
 */
class SegmentationDataType
{
  Integer m_totalSegNumber = null;
  boolean m_totalSegNumberDefault = false;
  Integer m_firstSegNumber = null;
  boolean m_firstSegNumberDefault = false;
  /**
   * Created by the constructor; the min and max setters write through it without a null check,
   * while the getters return null when it is null.
   */
  ExtentType m_extent = null;

  /**
   * Element name used for the XML tags and in exception messages; the JSON key is passed in
   * separately.
   */
  String m_name;

  public Integer getTotalSegNumber()
  {
    return m_totalSegNumber;
  }

  public void setTotalSegNumber(Integer seg)
  {
    m_totalSegNumber = seg;
  }

  public Integer getFirstSegNumber()
  {
    return m_firstSegNumber;
  }

  public void setfirstSegNumber(Integer seg)
  {
    m_firstSegNumber = seg;
  }

  public Double getExtent_Min()
  {
    if (m_extent != null)
      return m_extent.m_min;
    return null;
  }

  public void setExtent_Min(Double min)
  {
    m_extent.m_min = min;
  }

  public Double getExtent_Max()
  {
    if (m_extent != null)
      return m_extent.m_max;
    return null;
  }

  public void setExtent_Max(Double max)
  {
    m_extent.m_max = max;
  }

  protected SegmentationDataType(String name)
  {
    m_name = name;
    m_extent = new ExtentType("extent");
  }

  protected void populateMetadata(Node node) throws GeoRasterException
  {
    // The cast is outside the try, so a node that is not an Element throws ClassCastException to
    // the caller.
    NodeList nodeList = ((Element)node).getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      if (!(nodeList.item(i) instanceof Element))
        continue;
      Element ele = (Element)nodeList.item(i);
      // Child names are matched without regard to case, and children with any other name are
      // ignored.
      String name = ele.getNodeName();
      String value = ele.getFirstChild() == null ? null : ele.getFirstChild().getNodeValue();
      try
      {
        if (name.equalsIgnoreCase("totalSegNumber"))
        {
          if (value == null)
          {
            // Empty element: recorded as 1 and flagged as defaulted.
            m_totalSegNumber = 1;
            m_totalSegNumberDefault = true;
          }
          else
            m_totalSegNumber = Integer.valueOf(value);
        }
        else if (name.equalsIgnoreCase("firstSegNumber"))
        {
          if (value == null)
          {
            m_firstSegNumber = 1;
            m_firstSegNumberDefault = true;
          }
          else
            m_firstSegNumber = Integer.valueOf(value);
        }
        else if (name.equalsIgnoreCase("extent"))
          m_extent.populateMetadata(ele);
      } 
      catch (Exception e)
      {
        // A number that fails to parse is dropped here, leaving the field as it was, and later
        // children are still read; a field that is never set stays null and makes the writers and
        // validate throw.
        if (JGeoRaster.m_debug)
          e.printStackTrace();
      }
    }
  }

  protected void getJSONString(StringBuilder metaString, String name) throws GeoRasterException
  {
    // Unlike ResolutionType, no leading comma is written, so the caller places any separator
    // before this member.
    metaString.append("\"").append(name).append("\":{\n");

    if (m_totalSegNumber == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::totalSegNumber");
    if (m_totalSegNumber == 0 && m_totalSegNumberDefault)
      metaString.append("\"totalSegNumber\":1");
    else
      metaString.append("\"totalSegNumber\":").append(m_totalSegNumber);

    if (m_firstSegNumber == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::firstSegNumber");
    if (m_firstSegNumber == 0 && m_firstSegNumberDefault)
      metaString.append(",\n\"firstSegNumber\":1");
    else
      metaString.append(",\n\"firstSegNumber\":").append(m_firstSegNumber);

    // Separator before the extent member, which ExtentType appends itself.
    metaString.append(",\n");

    m_extent.getJSONString(metaString, "extent");

    metaString.append("\n}");
  }

  void getXMLString(String padding, StringBuilder metaString) throws GeoRasterException
  {
    metaString.append(padding).append("<").append(m_name).append(">\n");

    if (m_totalSegNumber == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::totalSegNumber");
    if (m_totalSegNumber == 0 && m_totalSegNumberDefault)
      metaString.append(padding).append("  ").append("<totalSegNumber>").
                 append("</totalSegNumber>\n");
    else
      metaString.append(padding).append("  ").append("<totalSegNumber>").
                 append(m_totalSegNumber).append("</totalSegNumber>\n");

    if (m_firstSegNumber == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::firstSegNumber");
    if (m_firstSegNumber == 0 && m_firstSegNumberDefault)
      metaString.append(padding).append("  ").append("<firstSegNumber>").
                 append("</firstSegNumber>\n");
    else
      metaString.append(padding).append("  ").append("<firstSegNumber>").
                 append(m_firstSegNumber).append("</firstSegNumber>\n");

    // Passing padding plus two spaces puts the extent at the same depth as the segment-number
    // children.
    m_extent.getXMLString(padding + "  ", metaString);

    metaString.append(padding).append("</").append(m_name).append(">\n");
  }

  boolean validate() throws GeoRasterException
  {
    if (m_totalSegNumber == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::totalSegNumber");
    if (m_firstSegNumber == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::firstSegNumber");
    // The constructor sets m_extent, so this throws only if the field was set to null afterwards.
    if (m_extent == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::extent");

    // Once both counts are present, the overall result is the extent's own validation result.
    return m_extent.validate();
  }
}
