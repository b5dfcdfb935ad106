/*
 * Parses a georasterMetadata document with a namespace-aware DOM parser. Each of the four known
 * sections goes to its own info object, and every other section is kept as a DOM element. The info
 * objects are created once in the constructor and reused, so each populateMetadata call refills
 * them. getXMLString, getJSONString and validate read them back, and GeorXml writes the kept
 * sections.
 */
package oracle.spatial.georaster;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The JGeoRasterMeta class holds SDO_GEORASTER.metadata, the georasterMetadata
 * XML document of a GeoRaster object: its objectInfo, rasterInfo,
 * spatialReferenceInfo and temporalReferenceInfo, and any further sections
 * (bandReferenceInfo, layerInfo, ...), which are kept as they were read.
 * It reads the XML, writes it back as XML or as JSON, and validates it.
 */
public class JGeoRasterMeta
{
  /**
   * The GeoRaster object this metadata belongs to; null for metadata read on
   * its own.
   */
  JGeoRaster m_jGeoRaster;

  /**
   * The root's namespace URI, written back as the default xmlns in XML output; null when the root
   * has none.
   */
  private String m_namespace;
  private ObjectInfo m_objectInfo;
  private RasterInfo m_rasterInfo;
  private SpatialReferenceInfo m_spatialReferenceInfo;
  private TemporalReferenceInfo m_temporalReferenceInfo;
  /**
   * Record whether the sections appeared in the document. XML output ignores these flags; JSON
   * output and validate use them.
   */
  private boolean m_hasRasterInfo;
  private boolean m_hasTemporalReferenceInfo;
  private List<Element> m_otherInfo;

  /**
   * Constructs empty metadata.
   * @param jGeoRaster the GeoRaster object it belongs to, or null
   */
  public JGeoRasterMeta(JGeoRaster jGeoRaster)
  {
    m_jGeoRaster = jGeoRaster;
    m_objectInfo = new ObjectInfo(this);
    m_rasterInfo = new RasterInfo(this);
    m_spatialReferenceInfo = new SpatialReferenceInfo(this);
    m_temporalReferenceInfo = new TemporalReferenceInfo(this);
    m_otherInfo = new ArrayList<Element>();
  }

  public ObjectInfo getObjectInfo()
  {
    return m_objectInfo;
  }

  public RasterInfo getRasterInfo()
  {
    return m_rasterInfo;
  }

  public SpatialReferenceInfo getSpatialReferenceInfo()
  {
    return m_spatialReferenceInfo;
  }

  public TemporalReferenceInfo getTemporalReferenceInfo()
  {
    return m_temporalReferenceInfo;
  }

  /**
   * Populates the metadata from its XML document. Whatever was held before is
   * replaced.
   * @param xml the georasterMetadata document
   * @throws GeoRasterException If the text is not XML or its root is not
   *         georasterMetadata.
   */
  public void populateMetadata(String xml) throws GeoRasterException
  {
    Document doc;
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Namespace awareness makes getLocalName non-null, so names compare without prefixes.
      factory.setNamespaceAware(true);
      doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }
    catch (Exception e)
    {
      // Any parser or configuration failure becomes a GeoRasterException carrying the parser's
      // message.
      throw new GeoRasterException("Invalid metadata::" + e.getMessage());
    }
    Element root = doc.getDocumentElement();
    // The root name is compared case-sensitively after its prefix is removed, unlike the section
    // names.
    if (!GeorXml.name(root).equals("georasterMetadata"))
      throw new GeoRasterException("Invalid metadata::georasterMetadata");

    m_namespace = root.getNamespaceURI();
    Element objectInfo = null;
    Element rasterInfo = null;
    Element spatialReferenceInfo = null;
    Element temporalReferenceInfo = null;
    // Reset so that repeated calls do not pile up sections from earlier documents.
    m_otherInfo = new ArrayList<Element>();
    NodeList sections = root.getChildNodes();
    for (int i = 0; i < sections.getLength(); i++)
    {
      if (!(sections.item(i) instanceof Element))
        continue;
      Element section = (Element)sections.item(i);
      String name = GeorXml.name(section);
      // Matching is case-insensitive. A repeated known section keeps the last one; unknown
      // sections are kept in document order, repeats included.
      if (name.equalsIgnoreCase("objectInfo"))
        objectInfo = section;
      else if (name.equalsIgnoreCase("rasterInfo"))
        rasterInfo = section;
      else if (name.equalsIgnoreCase("spatialReferenceInfo"))
        spatialReferenceInfo = section;
      else if (name.equalsIgnoreCase("temporalReferenceInfo"))
        temporalReferenceInfo = section;
      else
        m_otherInfo.add(section);
    }
    // A section missing from the document is passed as null.
    m_objectInfo.populateMetadata(objectInfo);
    m_rasterInfo.populateMetadata(rasterInfo);
    m_spatialReferenceInfo.populateMetadata(spatialReferenceInfo);
    m_temporalReferenceInfo.populateMetadata(temporalReferenceInfo);
    // Computed after the populate calls, so an exception from one of them leaves the flags from
    // the previous document.
    m_hasRasterInfo = rasterInfo != null;
    m_hasTemporalReferenceInfo = temporalReferenceInfo != null;
  }

  /**
   * Checks that the metadata holds what the GeoRaster metadata schema
   * requires.
   * @return true
   * @throws GeoRasterException with the reason, if the metadata is invalid
   */
  public boolean validate() throws GeoRasterException
  {
    // Runs in order: objectInfo's structure, then its content check, whose collected messages are
    // trimmed and thrown as one. rasterInfo and spatialReferenceInfo are always validated;
    // temporalReferenceInfo only when it was read.
    m_objectInfo.validate();
    String errors = m_objectInfo.validateContent();
    if (errors.length() > 0)
      throw new GeoRasterException(errors.trim());
    m_rasterInfo.validate();
    m_spatialReferenceInfo.validate();
    if (m_hasTemporalReferenceInfo)
      m_temporalReferenceInfo.validate();
    return true;
  }

  /**
   * Produces the georasterMetadata XML document.
   * @throws GeoRasterException If a required field is missing.
   */
  public String getXMLString() throws GeoRasterException
  {
    StringBuilder sb = new StringBuilder();
    sb.append("<georasterMetadata");
    if (m_namespace != null)
      sb.append(" xmlns=\"").append(GeorXml.escapeXML(m_namespace)).append("\"");
    sb.append(">\n");
    // All four known sections are handed their writer whether or not they were read; the kept
    // sections follow in the order they were read.
    m_objectInfo.getXMLString("  ", sb);
    m_rasterInfo.getXMLString("  ", sb);
    m_spatialReferenceInfo.getXMLString("  ", sb);
    m_temporalReferenceInfo.getXMLString("  ", sb);
    for (Element other : m_otherInfo)
      GeorXml.appendXML(other, "  ", sb);
    sb.append("</georasterMetadata>\n");
    return sb.toString();
  }

  /**
   * Produces the metadata as a JSON object, one member per section.
   * @throws GeoRasterException If a required field is missing.
   */
  public String getJSONString() throws GeoRasterException
  {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    // objectInfo and spatialReferenceInfo are always written; rasterInfo and temporalReferenceInfo
    // only when they were read. Every member after objectInfo gets a leading comma.
    m_objectInfo.getJSONString(sb);
    if (m_hasRasterInfo)
    {
      sb.append(",");
      m_rasterInfo.getJSONString(sb);
    }
    sb.append(",");
    m_spatialReferenceInfo.getJSONString(sb);
    if (m_hasTemporalReferenceInfo)
    {
      sb.append(",");
      m_temporalReferenceInfo.getJSONString(sb);
    }
    for (Element other : m_otherInfo)
    {
      sb.append(",");
      GeorXml.appendJSON(other, sb);
    }
    sb.append("}");
    return sb.toString();
  }
}
