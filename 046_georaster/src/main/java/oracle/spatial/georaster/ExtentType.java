/*
 * Holds one min/max pair read from a metadata element and writes it back as XML or JSON.
 * populateMetadata fills the two bounds from child elements. getXMLString, getJSONString and
 * validate each require both bounds, so they succeed only after a read that set both.
 */
package oracle.spatial.georaster;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ExtentType class holds the min and max values of an extent element
 * in SDO_GEORASTER.metadata.
 */
class ExtentType
{
  /**
   * Null means the bound was never read; the writers and validate throw on null rather than write
   * a default.
   */
  Double m_min = null;
  Double m_max = null;

  /**
   * The element name used in XML and JSON output.
   */
  String m_name;

  ExtentType(String name)
  {
    m_name = name;
  }

  /**
   * Reads the min and max child elements of the node. A value that fails to
   * parse is dropped, and the field keeps what it had.
   */
  protected void populateMetadata(Node node)
  {
    // The node must be an Element. Only its direct children are scanned, and text or comment nodes
    // between them are skipped.
    NodeList nodeList = ((Element)node).getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      if (!(nodeList.item(i) instanceof Element))
        continue;
      Element ele = (Element)nodeList.item(i);
      String name = ele.getNodeName();
      // An empty element has no first child, so value is null and Double.valueOf throws; the catch
      // below swallows that.
      String value = ele.getFirstChild() == null ? null : ele.getFirstChild().getNodeValue();
      try
      {
        // Names match case-insensitively, and a repeated min or max overwrites the earlier one.
        // Text such as "abc" throws NumberFormatException, which is caught.
        if (name.equalsIgnoreCase("min"))
          m_min = Double.valueOf(value);
        else if (name.equalsIgnoreCase("max"))
          m_max = Double.valueOf(value);
      }
      catch (Exception e)
      {
        if (JGeoRaster.m_debug)
          e.printStackTrace();
      }
    }
  }

  /**
   * The key comes from the name argument, while error messages use m_name. Text is appended before
   * each check, so a throw leaves a partial fragment in metaString. With min 1.5, max 3.0 and name
   * "extent" it appends "extent":{"min":1.5,"max":3.0}.
   */
  protected void getJSONString(StringBuilder metaString, String name) throws GeoRasterException
  {
    metaString.append("\"").append(name).append("\":{");
    if (m_min == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::min");
    metaString.append("\"min\":").append(m_min);
    if (m_max == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::max");
    metaString.append(",\"max\":").append(m_max);
    metaString.append("}");
  }

  void getXMLString(String padding, StringBuilder metaString) throws GeoRasterException
  {
    metaString.append(padding).append("<").append(m_name).append(">\n");
    if (m_min == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::min");
    metaString.append(padding).append("  ").append("<min>").append(m_min).append("</min>\n");
    if (m_max == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::max");
    metaString.append(padding).append("  ").append("<max>").append(m_max).append("</max>\n");
    metaString.append(padding).append("</").append(m_name).append(">\n");
  }

  /**
   * Both bounds are required, and min may not exceed max.
   */
  boolean validate() throws GeoRasterException
  {
    if (m_min == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::min");
    if (m_max == null)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::max");
    // Equal bounds pass; only a min strictly above max is rejected.
    if (m_min > m_max)
      throw new GeoRasterException("Invalid metadata::" + m_name + "::min is greater than max");
    return true;
  }
}
