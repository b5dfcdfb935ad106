package oracle.dbtools.util.encoding;

/**
 * What an encoding produces: text, for example to embed in JSON or XML.
 */
public enum MimeType {
	/** Plain text without line breaks. */
	MIME_TEXT;
}
