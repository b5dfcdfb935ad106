/*
 * Holds a handler's source either as plain text or as a standalone DOM document whose root is a
 * copy of the given element. Instances are immutable and are made only through the nested builder.
 * The static converter uses that builder to turn other content implementations into this class,
 * and modify() uses it to derive changed copies.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The source of a handler in an XML resource module: text, or an XML element (such as a script),
 * which is kept as the document element of a document of its own.
 */
class Content implements XMLResourceHandlerContent {

	private Content(String text, Document xml) {
		this.text = text;
		this.xml = xml;
	}

	/**
	 * The content as a Content, converting other implementations.
	 */
	static Content content(XMLResourceHandlerContent content) {
		// Already this class, so it is returned as it is and not copied.
		if (content instanceof Content) {
			return (Content) content;
		}
		Builder builder = new Builder();
		// A null content yields a content with neither text nor XML, whose kind is TEXT.
		if (content != null) {
			builder.text(content.text());
			if (content.xml() != null) {
				// The foreign document's root element is copied into a new document, so this
				// content never shares that document.
				builder.xml(content.xml().getDocumentElement());
			}
		}
		return builder.build();
	}

	@Override
	public ContentKind contentKind() {
		// A document decides the kind: when one is present the kind is XML, even if text is also
		// set.
		return xml != null ? ContentKind.XML : ContentKind.TEXT;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Content)) {
			return false;
		}
		Content other = (Content) obj;
		return Objects.equals(text, other.text) && Objects.equals(xml, other.xml);
	}

	@Override
	public int hashCode() {
		return Objects.hash(text, xml);
	}

	Builder modify() {
		Builder builder = new Builder().text(text);
		// The field is assigned directly rather than through xml(), so the new builder shares this
		// document instead of copying it.
		builder.xml = xml;
		return builder;
	}

	@Override
	public String text() {
		return text;
	}

	@Override
	public String toString() {
		return text != null ? text : String.valueOf(xml);
	}

	@Override
	public Document xml() {
		return xml;
	}

	private final String text;
	private final Document xml;

	/**
	 * Builds {@link Content}: the last of text or xml given wins.
	 */
	static class Builder {

		Content build() {
			return new Content(text, xml);
		}

		Builder text(String text) {
			this.text = text;
			this.xml = null;
			return this;
		}

		/**
		 * Copies the element into a new document, as its document element; a null element clears
		 * the XML.
		 */
		Builder xml(Element element) {
			if (element == null) {
				this.xml = null;
				return this;
			}
			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document doc = factory.newDocumentBuilder().newDocument();
				doc.appendChild(doc.importNode(element, true));
				this.xml = doc;
			} catch (ParserConfigurationException e) {
				throw new IllegalStateException(e);
			}
			return this;
		}

		private String text;
		private Document xml;
	}
}
