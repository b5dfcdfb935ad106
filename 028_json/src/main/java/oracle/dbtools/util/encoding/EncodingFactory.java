/*
 * Maps an encoding and an output kind to a new encoder instance; only base 64 as text is
 * supported.
 */
package oracle.dbtools.util.encoding;

/**
 * Gives the encoder of an encoding.
 */
public final class EncodingFactory {
	private EncodingFactory() {
	}

	/**
	 * @return the encoder of the encoding producing the given kind of output
	 * @throws IllegalArgumentException for an encoding without encoder
	 */
	public static Object getEncoder(EncodingType type, MimeType mimeType) {
		// Any other pair, nulls included, throws; callers cast the Object result.
		if (type == EncodingType.ENCODING_BASE64 && mimeType == MimeType.MIME_TEXT) {
			return new BASE64Encoding();
		}
		throw new IllegalArgumentException("No encoder for " + type + " as " + mimeType);
	}
}
