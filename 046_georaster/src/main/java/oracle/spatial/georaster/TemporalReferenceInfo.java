package oracle.spatial.georaster;

import java.util.Vector;

import oracle.sql.TIMESTAMP;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// A temporal reference info is a set of descriptions of a GeoRaster's temporal information.

public class TemporalReferenceInfo
{
  private     Boolean                 m_isReferenced;
  private     boolean                 m_isReferencedDefault   = false;
  private     Vector                  m_description           = new Vector();
  private     TIMESTAMP               m_beginDateTime;
  private     TIMESTAMP               m_endDateTime;
  private     String                  m_temporalResolutionDescription;

  // Private constructor
  
  private TemporalReferenceInfo() {}
    
  // Constructor
  
  protected TemporalReferenceInfo(JGeoRasterMeta         jgrMeta)
  {
    // Every field is reset to null, so description starts null rather than as the empty Vector
    // from its initializer.
    initialize();
  }

  /**
   * Return the temporal reference info isReferenced flag.
   * @return the isReferenced flag
   */
  
  public Boolean isReferenced()
  {
    return m_isReferenced;
  }
  
  /**
   * Set the temporal reference info isReferenced flag.
   * @param  m_isReferenced
   */
  
  public void setReferenced(Boolean m_isReferenced)
  {
    this.m_isReferenced = m_isReferenced;
  }
  
  /**
   * Return the temporal description array.
   * @return  the description string array
   */
  public String[] getDescription()
  {
    // Null after initialize() until a description is set or parsed; an empty array is never
    // returned from that state.
    if (m_description == null)
      return null;

    String[] strings = new String[m_description.size()];
    
    for (int i=0; i<m_description.size(); i++)
    {
      strings[i] = (String)(m_description.elementAt(i));
    }
    
    return strings;
  }
  
  /**
   * Set the temporal description string array.
   * @param   strings
   */
  
  public void setDescription(String[] strings)
  {
    // A null argument leaves the current descriptions unchanged; an empty array clears them.
    if (strings == null)
      return;
    
    if (m_description == null)
      m_description = new Vector();

    m_description.removeAllElements();
    
    for (int i=0; i<strings.length; i++)
    {
      m_description.add(strings[i]);
    }
  }
  
  /**
   * Return the temporal beginDateTime.
   * @return  the beginDateTime TIMESTAMP
   */
  public TIMESTAMP getBeginDateTime()
  {
    return m_beginDateTime;
  }
  
  /**
   * Set the temporal beginDateTime.
   * @param   m_beginDateTime
   */
  
  public void setBeginDateTime(TIMESTAMP m_beginDateTime)
  {
    this.m_beginDateTime = m_beginDateTime;
  }
  
  /**
   * Return the temporal endDateTime.
   * @return  the endDateTime TIMESTAMP
   */
  public TIMESTAMP getEndDateTime()
  {
    return m_endDateTime;
  }
  
  /**
   * Set the temporal endDateTime.
   * @param   m_endDateTime
   */
  
  public void setEndDateTime(TIMESTAMP m_endDateTime)
  {
    this.m_endDateTime = m_endDateTime;
  }
  
  /**
   * Return the temporal resolution description string.
   * @return  the temporalResolutionDescription string
   */
  public String getTemporalResolutionDescription()
  {
    return m_temporalResolutionDescription;
  }
  
  /**
   * Set the temporal resolution description string.
   * @param   m_temporalResolutionDescription
   */
  
  public void setTemporalResolutionDescription(String m_temporalResolutionDescription)
  {
    this.m_temporalResolutionDescription = m_temporalResolutionDescription;
  }
  
  /**
   * Initialize this
   */
  protected void initialize()
  {
    m_isReferenced = null;
    m_isReferencedDefault = false;
    m_description = null;
    m_beginDateTime = null;
    m_endDateTime = null;
    m_temporalResolutionDescription = null;
  }

  /**
   * Validate this in fulfillment of the Schema
   */
  boolean validate() throws GeoRasterException
  {
    // Only the flag is required; every other field may stay null.
    if (m_isReferenced == null)
      throw new GeoRasterException("Invalid metadata::temporalReferenceInfo::isReferenced");
    
    return true;
  }
  
  /**
   * Get temporal reference info object for JSON
   * @param buf
   *         the buffer to which to append
   * @throws GeoRasterException
   */
  protected void getJSONString(StringBuilder buf) throws GeoRasterException
  {
    // temporalReferenceInfo metadata is required
    buf.append("\"temporalReferenceInfo\":{");

    // The opening brace is already appended, so a null flag leaves the JSON object unclosed;
    // validate() rejects this state before output.
    if (m_isReferenced== null)
      return;

    // The JSON form has no empty value, so a flagged empty isReferenced is written as false, the
    // same as an explicit false.
    if (!m_isReferenced && m_isReferencedDefault)
    {
      buf.append("\"isReferenced\":false");
    }
    else
    {
      // isReferenced is requred and must be true or false
      buf.append("\"isReferenced\":").append(m_isReferenced);
    }
    
    // description is optional. It stays one JSON string, its lines joined as objectInfo joins its
    // description lines; an empty description element adds nothing.
    if (m_description != null)
    {
      String desc = "";
      for (int i=0; i<m_description.size(); i++)
        if (m_description.elementAt(i) != null)
          desc += m_description.elementAt(i);
      buf.append(",\"description\":\"").append(GeorXml.escapeJSON(desc)).append("\"");
    }
    
    // beginDateTime is optional
    if (m_beginDateTime != null)
      buf.append(",\"beginDateTime\":\"").append(m_beginDateTime.toString()).append("\"");

    // endDateTime is optional
    if (m_endDateTime != null)
      buf.append(",\"endDateTime\":\"").append(m_endDateTime.toString()).append("\"");

    // temporalResolutionDescription is optional
    if (m_temporalResolutionDescription != null)
      buf.append(",\"temporalResolutionDescription\":\"").append(
          GeorXml.escapeJSON(m_temporalResolutionDescription)).append("\"");
    
    buf.append("}");
  }

  /**
   * Get temporal reference info object for XML
   * @param   indent
   *            the repeated String to indent the elements
   *@param  buf
   *          the buffer to which to append
   * @throws  GeoRasterException
   */
  protected void getXMLString(String indent, StringBuilder buf) throws GeoRasterException
  {
    // Unlike the JSON writer, nothing is appended when the flag is null.
    if (m_isReferenced == null)
      return;   // temporalReferenceInfo metadata is required
  
    buf.append(indent).append("<temporalReferenceInfo>\n");

    // Round-trips an empty isReferenced element; a parsed explicit false is not flagged and is
    // written as false.
    if (!m_isReferenced && m_isReferencedDefault)
    {
      buf.append(indent).append("  ").append("<isReferenced></isReferenced>\n");
    }
    else
    {
      // isReferenced is requred and must be true or false
      buf.append(indent).append("  ").append("<isReferenced>").append(m_isReferenced).append(
          "</isReferenced>\n");
    }
    
    // description is optional
    if (m_description != null)
      for (int i=0; i<m_description.size(); i++)
      {
        String s = (String)(m_description.elementAt(i));
        buf.append(indent).append("  ").append("<description>").append(
            s == null ? "" : GeorXml.escapeXML(s)).append("</description>\n");
      }

    // beginDateTime is optional
    if (m_beginDateTime != null)
      buf.append(indent).append("  ").append("<beginDateTime>").append(
          m_beginDateTime.toString()).append("</beginDateTime>\n");

    // endDateTime is optional
    if (m_endDateTime != null)
      buf.append(indent).append("  ").append("<endDateTime>").append(
          m_endDateTime.toString()).append("</endDateTime>\n");

    // temporalResolutionDescription is optional
    if (m_temporalResolutionDescription != null)
      buf.append(indent).append("  ").append("<temporalResolutionDescription>").append(
          GeorXml.escapeXML(m_temporalResolutionDescription)).append("</temporalResolutionDescription>\n");

    buf.append(indent).append("</temporalReferenceInfo>\n");
  }
  
  /**
   * Populate this from an XML GeoRaster metadata document
   * @param  node
   */
  protected void populateMetadata(Node node)
  {
    // Repeated calls start from scratch; fields absent from the node stay null.
    initialize();
    
    if (node == null)
      return;
    
    NodeList nl = node.getChildNodes();

    for (int i=0; i<nl.getLength(); i++)
    {
      if (!(nl.item(i) instanceof Element))
        continue;
      
      Element e = (Element)(nl.item(i));
      String name = e.getNodeName();
      // An element with no child node, or whose first child is not text, gives a null value.
      String value = e.getFirstChild() == null
                          ? null
                          : e.getFirstChild().getNodeValue();
      
      try
      {
        if (name.equalsIgnoreCase("isReferenced"))
        {
          if (value == null)
          {
            // An empty isReferenced element is read as false but flagged, so the XML writer can
            // emit the element empty again instead of a literal false.
            m_isReferenced = Boolean.FALSE;
            m_isReferencedDefault = true;
          }
          else
          {
           // Any text other than "true" in any case parses as false, with no default flag.
           m_isReferenced = Boolean.valueOf(value);
          }
        }
        else if (name.equalsIgnoreCase("description"))
        {
          if (m_description == null)
            m_description = new Vector();
          // Each description element adds one entry in document order; an empty element adds a
          // null entry.
          m_description.add(value);
        }
        else if (name.equalsIgnoreCase("beginDateTime"))
        {
          m_beginDateTime = new TIMESTAMP(value);
        }
        else if (name.equalsIgnoreCase("endDateTime"))
        {
          m_endDateTime = new TIMESTAMP(value);
        }
        else if (name.equalsIgnoreCase("temporalResolutionDescription"))
        {
          m_temporalResolutionDescription = value;
        }
      }
      catch (Exception ex)
      {
        if (JGeoRaster.m_debug)
          ex.printStackTrace();
      }
    }
  }
}
