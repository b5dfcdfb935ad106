/*
 * Describes a resource handler's source. Callers check contentKind to learn whether xml holds a
 * document or only text applies, since xml defaults to null.
 */
package oracle.dbtools.rest.resource.modules;

import org.w3c.dom.Document;

/**
 * The source of a resource handler: either plain text, such as a SQL query or PL/SQL block, or an
 * XML document, such as a script.
 */
public interface ResourceHandlerContent {

	/**
	 * The forms handler source can take.
	 */
	enum ContentKind {
		TEXT, XML
	}

	ContentKind contentKind();

	/**
	 * The source as text; for XML content, the text it was given as, which may be null.
	 */
	String text();

	/**
	 * The source as an XML document, or null when the content is plain text.
	 */
	default Document xml() {
		return null;
	}
}
