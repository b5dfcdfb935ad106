package oracle.dbtools.plugin.api.json;

import java.io.Closeable;
import java.io.Flushable;

/**
 * JSONWriter, via the API, models JSON push-construction.
 * 
 */
public interface JSONWriter extends Flushable, Closeable {

	/**
	 * Append a JSONToken to the writer stream
	 * @param token the JSONToken value to be appended
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter append(JSONToken token) throws JSONIOException;

	/**
	 * Write a JSON object end marker.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter endObject() throws JSONIOException;

	/**
	 * Write a JSON array end marker.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter endArray() throws JSONIOException;

	/**
	 * Write a JSON property name.
	 * @param name of the property to write.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter propertyName(String name) throws JSONIOException;

	/**
	 * Write a JSON string property. This is a convenience for <pre>@{code
	 * JSONWriter obj = ...; 
	 * obj.propertyName(name).value(value); }</pre>.
	 * 
	 * @param name of the string property to write.
	 * @param value of the string property to write. null values are
	 * converted to JSON nulls.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter property(String name, CharSequence value) throws JSONIOException;

	/**
	 * Write a JSON object hierarchy start marker.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter startObject() throws JSONIOException;

	/**
	 * Write a JSON array hierarchy start marker.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter startArray() throws JSONIOException;

	/**
	 * Write a JSON boolean value.
	 * @param value of the boolean property to write. null values are
	 * converted to JSON nulls.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter value(Boolean value) throws JSONIOException;

	/**
	 * Write a JSON string value.
	 * @param value of the string to write. null values are
	 * converted to JSON nulls.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter value(CharSequence value) throws JSONIOException;

	/**
	 * Write a JSON number value.
	 * @param number of the value to write. null values are
	 * converted to JSON nulls.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter value(Number number) throws JSONIOException;

	/**
	 * Write a JSON string value from a Readable.
	 * @param value streams the contents to write as the value. null values are
	 * converted to JSON nulls.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter value(Readable value) throws JSONIOException;

	/**
	 * Write a JSON null value.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	JSONWriter nullValue() throws JSONIOException;
	
	/**
	 * Write an ORDS JSON error message.
	 * 
	 * @param error of the value to write.
	 * @param errorPropertyName of the value to write.
	 * @param errorMessage of the value to write.
	 * @param errorAction of the value to write.
	 * 
	 * @return a reference to the JSONWriter.
	 * @throws JSONIOException thrown when something goes awry. The causal
	 * exception is usually an IOException. 
	 */
	default JSONWriter errorValue(String error, String errorPropertyName, String errorMessage, String errorAction) throws JSONIOException {
		// Writes one complete object, so it must be called where a value is legal: at the top
		// level, inside an array or after propertyName.
		startObject();
		// "error" is always written, even when null, and comes out as a JSON null according to
		// property's contract.
		property("error",error);
		// The other three members are left out entirely when null rather than written as JSON
		// nulls. For example errorValue("e", null, "m", null) writes
		// {"error":"e","error_message":"m"}. The member order is fixed: error,
		// error_property_name, error_message, error_action.
		if(errorPropertyName != null) {
			property("error_property_name",errorPropertyName);
		}
		if(errorMessage != null) {
			property("error_message",errorMessage);
		}
		if(errorAction != null) {
			property("error_action",errorAction);
		}
		endObject();
		return this;
	}

	/**
	 * Toggle whether any children are grafted to their parent or not.
	 * @param graft if any children are grafted, then pass true.
	 * @return a reference to the JSONWriter. 
	 */
	JSONWriter graftChildren(boolean graft);
}
