/*
 * Declares how JSON body fields are mapped to database values. A builder takes the database types
 * by alias, and handles tells a caller whether value will convert a given field.
 */
package oracle.dbtools.rest.resource.jdbc.marshal;

import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataType;

/**
 * Turns the values of JSON body fields into database values, for the fields whose parameters have a
 * database type, such as an object type.
 */
public interface JSONDBUnmarshalEventHandler {

	/**
	 * Builds {@link JSONDBUnmarshalEventHandler} instances.
	 */
	interface Builder {

		JSONDBUnmarshalEventHandler build();

		/**
		 * The database types of the fields, by alias.
		 */
		Builder dataTypeMap(Map<String, DataType> dataTypes);
	}

	/**
	 * Whether the field has a database type.
	 */
	boolean handles(String alias);

	/**
	 * The database value of the field's JSON value: text, a number, a boolean, JSON text of an
	 * object or array, or null.
	 */
	Object value(String alias, Object jsonValue);
}
