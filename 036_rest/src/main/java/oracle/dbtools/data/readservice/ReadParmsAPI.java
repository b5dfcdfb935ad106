/*
 * The base type of reading settings; a reader casts it to a subtype such as ReadParmsDelimitedAPI
 * to get the details.
 */
package oracle.dbtools.data.readservice;

/**
 * How input data is to be read.
 */
public interface ReadParmsAPI {

	/**
	 * The forms input data comes in.
	 */
	enum SERVICE_TYPE {
		/**
		 * Delimited text, such as CSV.
		 */
		DELIMITED,
		/**
		 * A JSON object, or an array of them.
		 */
		JSON
	}

	SERVICE_TYPE getServiceType();
}
