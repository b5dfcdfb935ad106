/*
 * Static helpers that serialize the DOM elements kept from metadata. appendXML and appendJSON
 * recurse over child elements. They use name to drop namespace prefixes, hasChildElements to
 * choose between nesting and leaf text, and the escape methods on every name and value. Namespace
 * declaration attributes are left out of both outputs.
 */
package oracle.spatial.georaster;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes metadata elements that have no class of their own, as they were
 * read, to XML and to JSON.
 * In JSON an element with child elements becomes an object holding its
 * attributes and then its children; same-named children become one array
 * under their name. A text value that reads as a JSON number or
 * boolean is written bare, any other text as a string.
 */
final class GeorXml
{
  /**
   * Matches the whole text against the JSON number grammar: "-0.5" and "1e3" are written bare,
   * while "01", "+1", ".5" and "1." become strings.
   */
  private static final Pattern JSON_NUMBER =
      Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

  private GeorXml()
  {
  }

  /**
   * The element's name without any namespace prefix.
   */
  static String name(Node node)
  {
    // getLocalName is null for nodes built without namespace awareness, so the full node name is
    // the fallback.
    return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
  }

  /**
   * The text of the element's first child, or null when it has none.
   */
  static String text(Element ele)
  {
    // Only the first child is read, so text split by a comment or CDATA section yields just its
    // first piece.
    return ele.getFirstChild() == null ? null : ele.getFirstChild().getNodeValue();
  }

  static boolean hasChildElements(Element ele)
  {
    NodeList kids = ele.getChildNodes();
    for (int i = 0; i < kids.getLength(); i++)
      if (kids.item(i) instanceof Element)
        return true;
    return false;
  }

  static void appendXML(Element ele, String padding, StringBuilder sb)
  {
    String name = name(ele);
    sb.append(padding).append("<").append(name);
    NamedNodeMap attrs = ele.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr attr = (Attr)attrs.item(i);
      // Namespace declarations are dropped, so a child written alone carries no xmlns; only
      // JGeoRasterMeta.getXMLString writes one, on the root.
      if (attr.getName().equals("xmlns") || attr.getName().startsWith("xmlns:"))
        continue;
      sb.append(" ").append(name(attr)).append("=\"").append(escapeXML(attr.getValue())).append("\"");
    }
    sb.append(">");
    // With child elements, only those are written and any text between them is lost. A leaf writes
    // its trimmed text, so "<a> 5 </a>" becomes "<a>5</a>".
    if (hasChildElements(ele))
    {
      sb.append("\n");
      NodeList kids = ele.getChildNodes();
      for (int i = 0; i < kids.getLength(); i++)
        if (kids.item(i) instanceof Element)
          appendXML((Element)kids.item(i), padding + "  ", sb);
      sb.append(padding);
    }
    else if (ele.getTextContent() != null)
      sb.append(escapeXML(ele.getTextContent().trim()));
    sb.append("</").append(name).append(">\n");
  }

  static void appendJSON(Element ele, StringBuilder sb)
  {
    sb.append("\"").append(escapeJSON(name(ele))).append("\":");
    appendJSONBody(ele, sb);
  }

  private static void appendJSONBody(Element ele, StringBuilder sb)
  {
    NamedNodeMap attrs = ele.getAttributes();
    boolean hasAttrs = false;
    for (int i = 0; i < attrs.getLength(); i++)
    {
      String attrName = ((Attr)attrs.item(i)).getName();
      if (!attrName.equals("xmlns") && !attrName.startsWith("xmlns:"))
        hasAttrs = true;
    }
    // A leaf with no attributes becomes a bare value. An element with attributes but no children
    // becomes an object of its attributes only, and its text is dropped.
    if (!hasChildElements(ele) && !hasAttrs)
    {
      appendJSONValue(ele.getTextContent().trim(), sb);
      return;
    }
    sb.append("{");
    String sep = "";
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr attr = (Attr)attrs.item(i);
      if (attr.getName().equals("xmlns") || attr.getName().startsWith("xmlns:"))
        continue;
      sb.append(sep).append("\"").append(escapeJSON(name(attr))).append("\":");
      appendJSONValue(attr.getValue(), sb);
      sep = ",";
    }
    // The LinkedHashMap groups same-named children in first-appearance order even when they are
    // not adjacent. For example, <a><b>1</b><c>x</c><b>2</b></a> becomes "a":{"b":[1,2],"c":"x"}.
    Map<String, List<Element>> kids = new LinkedHashMap<>();
    NodeList nodes = ele.getChildNodes();
    for (int i = 0; i < nodes.getLength(); i++)
      if (nodes.item(i) instanceof Element)
        kids.computeIfAbsent(name(nodes.item(i)), k -> new ArrayList<>()).add((Element)nodes.item(i));
    for (List<Element> same : kids.values())
    {
      sb.append(sep);
      sep = ",";
      if (same.size() == 1)
      {
        appendJSON(same.get(0), sb);
        continue;
      }
      sb.append("\"").append(escapeJSON(name(same.get(0)))).append("\":[");
      for (int i = 0; i < same.size(); i++)
      {
        sb.append(i == 0 ? "" : ",");
        // Array items are written without a key, each as a bare value or an object.
        appendJSONBody(same.get(i), sb);
      }
      sb.append("]");
    }
    sb.append("}");
  }

  private static void appendJSONValue(String text, StringBuilder sb)
  {
    // true and false match case-sensitively, so "TRUE" and "NaN" are quoted; empty text becomes
    // "".
    if (JSON_NUMBER.matcher(text).matches() || text.equals("true") || text.equals("false"))
      sb.append(text);
    else
      sb.append("\"").append(escapeJSON(text)).append("\"");
  }

  static String escapeXML(String text)
  {
    // The & is replaced first so the ampersands of the entities inserted after it are not escaped
    // again.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  static String escapeJSON(String text)
  {
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '"' || c == '\\')
        sb.append('\\').append(c);
      else if (c < 0x20)
        sb.append(String.format("\\u%04x", (int)c));
      else
        sb.append(c);
    }
    return sb.toString();
  }
}
