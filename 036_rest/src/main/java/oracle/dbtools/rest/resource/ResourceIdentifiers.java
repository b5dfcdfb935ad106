/*
 * Two overloads, one over an Iterable and one over varargs, turn key values into one URL segment
 * that identifies an item.
 */
package oracle.dbtools.rest.resource;

/**
 * Encodes the key values of an item into the URL segment that identifies it.
 */
public interface ResourceIdentifiers {

	/**
	 * The key values as one URL segment, separated by commas.
	 *
	 * @throws IllegalArgumentException when there are no values
	 */
	String encode(Iterable<?> fields);

	String encode(Object... fields);
}
