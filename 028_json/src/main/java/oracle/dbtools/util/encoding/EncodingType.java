package oracle.dbtools.util.encoding;

/**
 * The encodings of binary data as text.
 */
public enum EncodingType {
	/** Base 64, RFC 4648. */
	ENCODING_BASE64;
}
