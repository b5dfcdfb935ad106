package oracle.dbtools.modeler.vscode.xml;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import oracle.dbtools.crest.model.metadata.MDTransformer;
import oracle.dbtools.crest.util.string.StringUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class allows to convert an XML to JSON
 * 
 */
public class XmlToJson {
	
	enum ElementType{
		valueAttribute, text, noValue, complex
	};
	
	private static JsonBuilderFactory jsonFactory = null;
	
	private static JsonBuilderFactory getJsonBuilderFactory() {
		if (jsonFactory == null) {
			
			// The factory is created lazily without synchronization, so concurrent first calls may
			// each create their own instance.
			jsonFactory = Json.createBuilderFactory(null);
		}
		
		return jsonFactory;
	}

	/**
	 * Returns an empty string when the file does not exist. Parse and read errors are propagated
	 * to the caller.
	 */
	public static String transformXmlToJson(String storagePath, String fileName) throws ParserConfigurationException, IOException, SAXException {
		String res = "";
		
		// The result is discarded, and the call is kept only for any side effect it may have
		// before documentBuilder is used.
		MDTransformer.documentBuilderFactory();
		DocumentBuilder db = MDTransformer.documentBuilder();
		File file = new File(storagePath, fileName);
		if (file.exists()) {
			
			// The file is always read as UTF-8 through a Reader, which overrides any encoding
			// declared in the XML prolog.
			try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {			
				Document doc = db.parse(new InputSource(reader));
				res = processDocument(doc);
			}
		}
		
		return res;
		
	}
	
	
	private static String processDocument(Document doc) {
		
		JsonBuilderFactory fact = getJsonBuilderFactory();
		Element rootElement = doc.getDocumentElement();
		String tag = rootElement.getTagName();
		JsonObjectBuilder root = fact.createObjectBuilder();
		// "objectType" is added before the attributes, so a root attribute with the same name will
		// collide with it in the builder.
		root.add("objectType", tag);
		processElement(rootElement, root, fact);
		
		JsonObject obj = root.build();
		
		return obj.toString();
		
	}
	
	/**
	 * Process element attributes.
	 * 
	 * @param el
	 * @param objectBuilder
	 * @param fact
	 */
	private static void processAttributes(Element el, JsonObjectBuilder objectBuilder, JsonBuilderFactory fact) {
		NamedNodeMap nmap = el.getAttributes();
		int c = nmap.getLength();
		if (c > 0) {
			
			for (int k = 0; k < c; k++) {
				Node node = nmap.item(k);
				String name = node.getNodeName();
				String value = node.getNodeValue();
				// no encoding is performed here, the value is only decoded.
				
				objectBuilder.add(name, StringUtilities.decodeAttributeValue(value));
			}
		}
		
	}

	/**
	 * We process the possible element types and check them from the simple one to the complex one.
	 * 
	 * @param el
	 * @return
	 */
	private static ElementType getElementType(Element el) {
		NamedNodeMap map = el.getAttributes();
		// Only a lone attribute named "value" counts as valueAttribute. If any other attribute
		// sits beside it, the element is treated as complex and becomes an object.
		if (map.getLength() == 1 && map.getNamedItem("value") != null) {
			return ElementType.valueAttribute;
		}
		else if (map.getLength() > 0) {
			return ElementType.complex;
		}
		else {
			NodeList nodes = el.getChildNodes();
			if (containsElement(nodes)) {
				return ElementType.complex;
			}
			else {
				// Only the first child decides between text and complex, so a comment or
				// processing instruction placed first makes the element complex.
				Node node = el.getFirstChild();
				if (node != null) {
					if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
						return ElementType.text;
					}
					else {
						return ElementType.complex;
					}
				}
				else {
					return ElementType.noValue;
				}				
			}
		}		
	}

	/**
	 * Check if there's at least an element on the nodes provided as input.
	 * 
	 * @param nodes
	 * @return
	 */
	private static boolean containsElement(NodeList nodes) {
		
		int size = nodes.getLength();
		
		for (int i = 0; i < size; i++) {
			
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return true;
			}
			
		}
		return false;
	}

	private static String getElementText(Element el) {
		StringBuilder res = new StringBuilder();
		NodeList nodes = el.getChildNodes();
		
		int size = nodes.getLength();
		for(int i = 0; i < size; i++) {
			
			Node textNode = nodes.item(i);
			
			if (textNode != null) {
				String value = textNode.getTextContent();
				if (value != null) {
					// the decoding here will be done only if it's no CDATA.
					if (!(value.isEmpty() || "\n\t".equals(value) || "\n".equals(value)) && textNode.getNodeType() != Node.CDATA_SECTION_NODE) {
						value = StringUtilities.decodeAttributeValue(value);
					}
					res.append(value);
										
				}
			}
		}
		
		String value = res.toString();
		// Text that is only whitespace after joining collapses to the empty string.
		if (value.isBlank()) {
			return "";
		}
		else {
			return value;
		}
	}
	
	private static String getValueAttributeText(Element el) {
		NamedNodeMap nmap = el.getAttributes();
		Node node = nmap.getNamedItem("value");
		if (node != null) {
			return node.getNodeValue();
		}
		return null;
	}

	/**
	 * Adds the attributes and child elements of the given element to the object builder.
	 * 
	 * @param el
	 * @param objectBuilder
	 * @param fact
	 */
	private static void processElement(Element el, JsonObjectBuilder objectBuilder, JsonBuilderFactory fact) {
		// process first attributes
		processAttributes(el, objectBuilder, fact);
		
		Map<String, List<Element>> elementsMap = new HashMap<>();
		List<String> tagOrder = new ArrayList<>();
		
		buildHelperStructures(el, elementsMap, tagOrder);
		
		int numberAttributes = el.getAttributes().getLength();
		
		if (tagOrder.isEmpty()) {
			// With no child elements, the text is stored under the element's own tag name, or
			// under "elementText" when attributes are present. This keeps it apart from attribute
			// keys that were already added.
			String name = numberAttributes == 0 ? el.getNodeName() : "elementText";	
			Node textNode = el.getFirstChild();
			// An element with no children adds no key at all, so an empty element inside an array
			// becomes an empty object.
			if (textNode != null) {			
				String value = getElementText(el);					
				objectBuilder.add(name, value);
			}						
		}
		else {
				// loop over the elements
			for(String tagName : tagOrder) {
				List<Element> list = elementsMap.get(tagName);
				// A tag seen once becomes a scalar, null or object, and one seen twice or more
				// becomes an array. The JSON shape of a tag can therefore change with how many
				// times it occurs.
				if (list.size() == 1) {
					Element elem = list.get(0);

					ElementType test = getElementType(elem);

					if (ElementType.noValue == test) {
						objectBuilder.add(tagName, JsonValue.NULL);
					} else if (ElementType.valueAttribute == test) {
						// The value is decoded, like attribute values in processAttributes.
						String value = getValueAttributeText(elem);
						if (value == null) {
							objectBuilder.add(tagName, JsonValue.NULL);
						} else {
							objectBuilder.add(tagName, StringUtilities.decodeAttributeValue(value));
						}
					} else if (ElementType.text == test) {
						String value = getElementText(elem);
						objectBuilder.add(tagName, value);
					} else {

						// we have a complex element							
						JsonObjectBuilder oBuilder = fact.createObjectBuilder();
						processElement(elem, oBuilder, fact);
						JsonObject jo = oBuilder.build();
						objectBuilder.add(tagName, jo);
					}
				}
				else {
					// array
					JsonArrayBuilder arb = fact.createArrayBuilder();
					
					// Array entries are always objects built by processElement, even for simple
					// text elements. For example, two <a>x</a> children give "a":[{"a":"x"},
					// {"a":"x"}], not ["x","x"].
					for(Element elem: list) {
						
						JsonObjectBuilder oBuilder = fact.createObjectBuilder();
						processElement(elem, oBuilder, fact);
						JsonObject jo = oBuilder.build();
						arb.add(jo);
					}
					
					JsonArray jArr = arb.build();
					objectBuilder.add(tagName, jArr);
					
				}
			}
		}
	}
	
	/**
	 * helper structures are built i.e. map of elements and a list of tag names,  to be able to process later.
	 * The identification of multiple entry is done via the name.
	 * 
	 * 
	 * @param el
	 * @param elementsMap
	 * @param tagOrder
	 */
	private static void buildHelperStructures(Element el, Map<String, List<Element>> elementsMap, List<String> tagOrder) {
		
		NodeList nodes = el.getChildNodes();
		
		int c = nodes.getLength();
		if (c > 0) {

			for (int k = 0; k < c; k++) {
				Node node = nodes.item(k);				
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String name = node.getNodeName();
					List<Element> list = elementsMap.get(name);
					if (list == null) {
						list = new ArrayList<>();
						elementsMap.put(name, list);
					}
					
					list.add((Element) node);
					// keep the order
					if (!tagOrder.contains(name)) {
						tagOrder.add(name);
					}
				}

			}
		}
		
	}

	public static void main(String[] args) throws ParserConfigurationException, IOException, SAXException {
		
		String res=XmlToJson.transformXmlToJson("D:/tmp5", "types.xml");
		System.out.println(res);
	}
}
