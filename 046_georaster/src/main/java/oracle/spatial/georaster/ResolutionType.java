/*
 * Holds one optional resolution for each of the dimensions X, Y, Z, T and S, reads them from
 * metadata elements that carry a dimensionType attribute, and writes them back as JSON or XML.
 * populateMetadata may be called once per such element on the same instance, and each call touches
 * only the fields of that element's dimension, so values build up across calls. A resolution read
 * from an empty element becomes 1.0 and sets its matching Default flag, and both writers check
 * that flag so the empty form comes back in XML and as the integer 1 in JSON. Both writers emit
 * dimensions in the order X, Y, Z, S, T and skip any that are still null.
 */
package oracle.spatial.georaster;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The ResolutionType class holds resolution values per dimension
 * (X, Y, Z, T, S) and converts them to and from metadata.
 */
class ResolutionType
{
  /**
   * Null until populateMetadata or package code sets it; a null resolution is left out of both the
   * JSON and the XML output.
   */
  Double m_xResolution = null;
  /**
   * True only when the X value came from an empty element; the writers then use the default form,
   * but only while the value is still 1.0.
   */
  boolean m_xResolutionDefault = false;
  Double m_yResolution = null;
  boolean m_yResolutionDefault = false;
  Double m_zResolution = null;
  boolean m_zResolutionDefault = false;
  Double m_tResolution = null;
  boolean m_tResolutionDefault = false;
  Double m_sResolution = null;
  boolean m_sResolutionDefault = false;
  
  /**
   * Element name used for each per-dimension XML element; the JSON key comes from the caller
   * instead.
   */
  String m_name;
  
  
  ResolutionType(String name)
  {
    m_name = name;
  }

  void populateMetadata(Node node)
  {
    // The cast is outside the try, so a node that is not an Element throws ClassCastException to
    // the caller.
    Element ele = (Element)node;
    // A dimensionType that matches none of X, Y, Z, T or S leaves every field unchanged, because
    // no branch below fires.
    String dimType = ele.getAttribute("dimensionType").toUpperCase();
    NodeList nodeList = ele.getChildNodes();
    // Child element names are not checked: every child element is parsed as the resolution of this
    // node's dimension, so with several children the last one that parses wins.
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      if (!(nodeList.item(i) instanceof Element))
        continue;
      ele = (Element)nodeList.item(i);
      // Only the first child node's value is read; an element with no children gives null, which
      // selects the default branch below.
      String value = ele.getFirstChild() == null ? null : ele.getFirstChild().getNodeValue();
      try 
      {
        if (dimType.equalsIgnoreCase("X"))
        {
          if (value == null)
          {
            // Empty element: stored as 1.0 and flagged, so the output reproduces it as empty
            // rather than as an explicit 1.0.
            m_xResolution = 1.0;
            m_xResolutionDefault = true;
          }
          else
            m_xResolution = Double.valueOf(value);
        }
        else if (dimType.equalsIgnoreCase("Y"))
        {
          if (value == null)
          {
            m_yResolution = 1.0;
            m_yResolutionDefault = true;
          }
          else
            m_yResolution = Double.valueOf(value);
        }
        else if (dimType.equalsIgnoreCase("Z"))
        {
          if (value == null)
          {
            m_zResolution = 1.0;
            m_zResolutionDefault = true;
          }
          else
              m_zResolution = Double.valueOf(value);
        }
        else if (dimType.equalsIgnoreCase("T"))
        {
          if (value == null)
          {
            m_tResolution = 1.0;
            m_tResolutionDefault = true;
          }
          else
            m_tResolution = Double.valueOf(value);
        }
        else if (dimType.equalsIgnoreCase("S"))
        {
          if (value == null)
          {
            m_sResolution = 1.0;
            m_sResolutionDefault = true;
          }
          else
            m_sResolution = Double.valueOf(value);
        }
      }
      catch(Exception e)
      {
        // A non-numeric value makes Double.valueOf throw NumberFormatException, which is swallowed
        // here; the field keeps its previous value and the loop goes on with the next child.
        if (JGeoRaster.m_debug)
          e.printStackTrace();
      }
    }
  }

  protected void getJSONString(StringBuilder metaString, String name) throws GeoRasterException
  {
    // Nothing at all is appended, not even the key, when every dimension is null.
    if (m_xResolution == null && m_yResolution == null && m_zResolution == null &&
        m_sResolution == null && m_tResolution == null)
      return;

    // Starts with a comma, so the caller must already have written an earlier member of the
    // enclosing JSON object.
    metaString.append(",\"").append(name).append("\":{");

    // Records whether a member has been written yet, so that a comma comes before every member
    // except the first.
    boolean first = true;

    // xResolution
    if (m_xResolution != null)
    {
      // Example: an empty X element, read as 1.0 with its flag set, is written as "xResolution":1,
      // while a parsed 1.0 without the flag goes through Double's toString and is written as
      // "xResolution":1.0.
      if (m_xResolution == 1.0 && m_xResolutionDefault)
        metaString.append("\"xResolution\":1");
      else
        metaString.append("\"xResolution\":").append(m_xResolution);
      first = false;
    }            
    // yResolution
    if (m_yResolution != null)
    {
      if (first == false)
        metaString.append(",");
        
      if (m_yResolution == 1.0 && m_yResolutionDefault)
        metaString.append("\"yResolution\":1");
      else
        metaString.append("\"yResolution\":").append(m_yResolution);
      first = false;
    }            
    // zResolution
    if (m_zResolution != null)
    {
      if (first == false )
        metaString.append(",");

      if (m_zResolution == 1.0 && m_zResolutionDefault)
        metaString.append("\"zResolution\":1");
      else
        metaString.append("\"zResolution\":").append(m_zResolution);
      first = false;
    }            
    // sResolution
    if (m_sResolution != null)
    {
      // S is written before T here and in the XML writer, although populateMetadata tests T first;
      // the order only affects the layout of the output.
      if (first == false)
        metaString.append(",");
        
      if (m_sResolution == 1.0 && m_sResolutionDefault)
        metaString.append("\"sResolution\":1");
      else
        metaString.append("\"sResolution\":").append(m_sResolution);
      first = false;
    }            
    // tResolution
    if (m_tResolution != null)
    {
      if (first == false)
        metaString.append(",");
        
      if (m_tResolution == 1.0 && m_tResolutionDefault)
        metaString.append("\"tResolution\":1");
      else
        metaString.append("\"tResolution\":").append(m_tResolution);
      first = false;
    }    
    // Example: x 0.5 and t 2.0 with name "res" give ,"res":{"xResolution":0.5,"tResolution":2.0}.
    metaString.append("}");
  }


  void getXMLString(String padding, StringBuilder metaString) throws GeoRasterException
  {
    // Each non-null dimension becomes its own element named m_name, with a dimensionType attribute
    // and a single resolution child, which is the shape populateMetadata reads back one element at
    // a time.
    if (m_xResolution != null)
    {
      if (m_xResolution == 1.0 && m_xResolutionDefault)
      {
        // A flagged default is written as an empty resolution element, so parsing the output again
        // gives 1.0 with the flag set once more.
        metaString.append(padding).append("<").append(m_name).append(" dimensionType=\"X\">\n").
        append(padding).append("  ").append("<resolution></resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
      else
      {
        // m_name is inserted without escaping, so it must already be a valid XML element name.
        metaString.append(padding).append("<"  + m_name + " dimensionType=\"X\">\n").
        append(padding).append("  ").append("<resolution>").append(m_xResolution).
                 append("</resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
    }
    if (m_yResolution != null)
    {
      if (m_yResolution == 1.0 && m_yResolutionDefault)
      {
        metaString.append(padding).append("<").append(m_name).append(" dimensionType=\"Y\">\n").
        append(padding).append("  ").append("<resolution></resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
      else
      {
        metaString.append(padding).append("<"  + m_name + " dimensionType=\"Y\">\n").
        append(padding).append("  ").append("<resolution>").append(m_yResolution).
                 append("</resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
    }
    if (m_zResolution != null)
    {
      if (m_zResolution == 1.0 && m_zResolutionDefault)
      {
        metaString.append(padding).append("<").append(m_name).append(" dimensionType=\"Z\">\n").
        append(padding).append("  ").append("<resolution></resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
      else
      {
        metaString.append(padding).append("<"  + m_name + " dimensionType=\"Z\">\n").
        append(padding).append("  ").append("<resolution>").append(m_zResolution).
                 append("</resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
    }
    if (m_sResolution != null)
    {
      if (m_sResolution == 1.0 && m_sResolutionDefault)
      {
        metaString.append(padding).append("<").append(m_name).append(" dimensionType=\"S\">\n").
        append(padding).append("  ").append("<resolution></resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
      else
      {
        metaString.append(padding).append("<"  + m_name + " dimensionType=\"S\">\n").
        append(padding).append("  ").append("<resolution>").append(m_sResolution).
                 append("</resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
    }
    if (m_tResolution != null)
    {
      if (m_tResolution == 1.0 && m_tResolutionDefault)
      {
        metaString.append(padding).append("<").append(m_name).append(" dimensionType=\"T\">\n").
        append(padding).append("  ").append("<resolution></resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
      else
      {
        metaString.append(padding).append("<"  + m_name + " dimensionType=\"T\">\n").
        append(padding).append("  ").append("<resolution>").append(m_tResolution).
                 append("</resolution>\n").
        append(padding).append("</").append(m_name).append(">\n");
      }
    }
  }
}
