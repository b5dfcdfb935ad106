/*
 * Keeps the rasterInfo element of GeoRaster metadata as a DOM element and derives two tables from
 * it, the cell count and the upper-left cell coordinate of each dimension, indexed row, column,
 * band. populateMetadata resets both tables through initialize, stores the element, then walks its
 * direct children to fill them. validate, getJSONString and getXMLString all work from the stored
 * element, so they reflect whatever populateMetadata was last given. An object that was never
 * populated makes validate throw and makes both writers append nothing.
 */
package oracle.spatial.georaster;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The RasterInfo class holds the rasterInfo element in SDO_GEORASTER.metadata:
 * the cell representation and depth, the size of each cell-space dimension,
 * the upper-left coordinate, and the blocking, interleaving, pyramid and
 * compression descriptions. The element is kept as it was read and written
 * back unchanged; the dimension sizes and upper-left coordinate are read from
 * it.
 * <p>
 * Dimensions are numbered in cell-space order: 0 is the row dimension, 1 the
 * column dimension, 2 the band dimension.
 */
public class RasterInfo
{
  /**
   * The index of a name in this array is the dimension number used by both tables and by the
   * getters; the dimension method matches against it ignoring case, so "row" gives 0 and any other
   * name gives -1.
   */
  private static final String[] DIMENSION_TYPES = { "ROW", "COLUMN", "BAND" };

  /**
   * The rasterInfo element as read, or null if the metadata has none.
   */
  private Element m_rasterInfo;
  /**
   * Sizes per dimension, null where the metadata gives no dimensionSize for it or its size text
   * fails to parse; initialize always gives it three slots.
   */
  private Long[] m_dimensionSize;
  /**
   * Upper-left cell coordinates per dimension, filled from ULTCoordinate children named row,
   * column or band; null where missing or unparsable.
   */
  private Long[] m_ULTCoordinate;

  protected RasterInfo(JGeoRasterMeta geoRasterMeta)
  {
    initialize();
  }

  /**
   * Gets the number of cells along a dimension.
   * @param dimension 0 for rows, 1 for columns, 2 for bands
   * @return the size, or null if the metadata does not give it
   */
  public Long getDimensionSize(int dimension)
  {
    // An index outside 0..2 returns null rather than throwing, the same answer as a dimension the
    // metadata leaves out, so callers cannot tell the two cases apart.
    return dimension < 0 || dimension >= m_dimensionSize.length ? null : m_dimensionSize[dimension];
  }

  /**
   * Gets the cell coordinate of the upper-left cell along a dimension.
   * @param dimension 0 for rows, 1 for columns, 2 for bands
   * @return the coordinate, or null if the metadata does not give it
   */
  public Long getULTCoordinate(int dimension)
  {
    return dimension < 0 || dimension >= m_ULTCoordinate.length ? null : m_ULTCoordinate[dimension];
  }

  /**
   * Clears the stored element and allocates fresh tables, so values from an earlier
   * populateMetadata never survive into the next one.
   */
  protected void initialize()
  {
    m_rasterInfo = null;
    m_dimensionSize = new Long[DIMENSION_TYPES.length];
    m_ULTCoordinate = new Long[DIMENSION_TYPES.length];
  }

  /**
   * Populates the rasterInfo from its XML node. A value that fails to parse is
   * dropped.
   */
  protected void populateMetadata(Element rasterInfoNode)
  {
    // Resetting first means a null node leaves the object empty, as after construction, instead of
    // keeping older values.
    initialize();
    if (rasterInfoNode == null)
      return;
    m_rasterInfo = rasterInfoNode;

    NodeList nodeList = rasterInfoNode.getChildNodes();
    for (int i = 0; i < nodeList.getLength(); i++)
    {
      // Text and comment nodes between elements are skipped; only element children are examined.
      if (!(nodeList.item(i) instanceof Element))
        continue;
      Element ele = (Element)nodeList.item(i);
      String name = GeorXml.name(ele);
      try
      {
        if (name.equalsIgnoreCase("dimensionSize"))
        {
          // When neither the type attribute nor the dimensionType fallback names ROW, COLUMN or
          // BAND, dim is -1 and the entry is skipped.
          String type = ele.hasAttribute("type") ? ele.getAttribute("type")
                                                 : ele.getAttribute("dimensionType");
          int dim = dimension(type);
          Element size = child(ele, "size");
          // Example: <dimensionSize type="ROW"><size>512</size></dimensionSize> sets slot 0 to
          // 512. Text Long.valueOf cannot parse throws NumberFormatException, caught by the outer
          // handler, which leaves the slot null and moves on to the next child; a later entry for
          // the same dimension overwrites an earlier one.
          if (dim >= 0 && size != null)
            m_dimensionSize[dim] = Long.valueOf(GeorXml.text(size).trim());
        }
        else if (name.equalsIgnoreCase("ULTCoordinate"))
        {
          NodeList coords = ele.getChildNodes();
          for (int j = 0; j < coords.getLength(); j++)
          {
            if (!(coords.item(j) instanceof Element))
              continue;
            Element coord = (Element)coords.item(j);
            // Here the child's own element name gives the dimension, not an attribute, so
            // <row>0</row> sets slot 0.
            int dim = dimension(GeorXml.name(coord));
            // This inner try keeps one bad coordinate from losing the others: a failure here drops
            // only that coordinate, whereas a failure caught at the outer level skips the whole
            // child element.
            try
            {
              if (dim >= 0)
                m_ULTCoordinate[dim] = Long.valueOf(GeorXml.text(coord).trim());
            }
            catch (Exception e)
            {
              // Parse failures are silent unless the JGeoRaster debug flag is set, in which case
              // the stack trace is printed.
              if (JGeoRaster.m_debug)
                e.printStackTrace();
            }
          }
        }
      }
      catch (Exception e)
      {
        if (JGeoRaster.m_debug)
          e.printStackTrace();
      }
    }
  }

  /**
   * equalsIgnoreCase returns false for null, so a null name also gives -1.
   */
  private static int dimension(String type)
  {
    for (int i = 0; i < DIMENSION_TYPES.length; i++)
      if (DIMENSION_TYPES[i].equalsIgnoreCase(type))
        return i;
    return -1;
  }

  /**
   * Returns the first direct child element whose name matches ignoring case, or null; deeper
   * descendants are not searched.
   */
  private static Element child(Element ele, String name)
  {
    NodeList kids = ele.getChildNodes();
    for (int i = 0; i < kids.getLength(); i++)
      if (kids.item(i) instanceof Element && GeorXml.name(kids.item(i)).equalsIgnoreCase(name))
        return (Element)kids.item(i);
    return null;
  }

  /**
   * Checks that the rasterInfo gives the cell representation, cell depth,
   * total dimensions, and positive row and column sizes.
   * @throws GeoRasterException If the rasterInfo is in an invalid state.
   */
  protected boolean validate() throws GeoRasterException
  {
    // Checks run in order and the first failure throws, so the message names only the first
    // problem found.
    if (m_rasterInfo == null)
      throw new GeoRasterException("Invalid metadata::rasterInfo");
    // Only presence is checked for these three; their text is not inspected.
    for (String name : new String[] { "cellRepresentation", "cellDepth", "totalDimensions" })
      if (child(m_rasterInfo, name) == null)
        throw new GeoRasterException("Invalid metadata::rasterInfo::" + name);
    // Only rows (0) and columns (1) must be positive; the band size may be absent. Example:
    // removing the ROW entry leaves slot 0 null, and the message ends in dimensionSize::ROW.
    for (int dim = 0; dim < 2; dim++)
      if (m_dimensionSize[dim] == null || m_dimensionSize[dim] <= 0)
        throw new GeoRasterException("Invalid metadata::rasterInfo::dimensionSize::"
                                     + DIMENSION_TYPES[dim]);
    return true;
  }

  /**
   * Produces the JSON member of the rasterInfo; nothing when there is none.
   */
  protected void getJSONString(StringBuilder sb)
  {
    if (m_rasterInfo != null)
      GeorXml.appendJSON(m_rasterInfo, sb);
  }

  /**
   * Produces the XML of the rasterInfo; nothing when there is none.
   */
  protected void getXMLString(String padding, StringBuilder sb)
  {
    if (m_rasterInfo != null)
      GeorXml.appendXML(m_rasterInfo, padding, sb);
  }
}
