package oracle.dbtools.plugin.api.json.objects;

import oracle.dbtools.plugin.api.json.JSONIOException;

/**
 * Reads JSON texts into memory.
 */
public interface JSONObjects {

	/**
	 * The object or array read from the source.
	 *
	 * @throws JSONIOException when the source cannot be read or is not JSON
	 */
	JSONNode read(Readable in) throws JSONIOException;

	/**
	 * The object or array the text holds.
	 *
	 * @throws JSONIOException when the text is not JSON
	 */
	JSONNode read(CharSequence text) throws JSONIOException;
}
