/*
 * Unchecked exception that carries an error code and an optional action template alongside the
 * usual message and cause, and can write itself into a JSONWriter as an error value. Constructors
 * pair the code with a message, a cause, or both, and those without customAction leave it null.
 * When only a cause is given, the message comes from RuntimeException(Throwable), which takes it
 * from the cause.
 */
package oracle.dbtools.json.marshal;

import oracle.dbtools.plugin.api.json.JSONIOException;
import oracle.dbtools.plugin.api.json.JSONWriter;

public class JSONInlineMarshalException extends RuntimeException {
	
	static final long serialVersionUID = -8930698830124974520L;
	
	private final String error;
	private final String customAction;
	
	public JSONInlineMarshalException(
			final String error, final String message, final Throwable cause) {
		this(error, message, cause, null);
	}
	
	public JSONInlineMarshalException(
			final String error, final String message, final Throwable cause, final String customAction) {
		super(message, cause);
		this.error = error;
		this.customAction = customAction;
	}
	
	public JSONInlineMarshalException(
			final String error, final Throwable cause) {
		this(error, cause, null);
	}
	
	public JSONInlineMarshalException(
			final String error, final Throwable cause, final String customAction) {
		super(cause);
		this.error = error;
		this.customAction = customAction;
	}

	public JSONInlineMarshalException(
			final String error, final String message) {
		this(error, message, (String)null);
	}
	
	public JSONInlineMarshalException(
			final String error, final String message, final String customAction) {
		super(message);
		this.error = error;
		this.customAction = customAction;		
	}
	
	public String getError() {
		return error;
	}
	
	public String getCustomAction() {
		return getCustomAction(null);
	}	

	/**
	 * The template is formatted with the name: with name "GEOM", "'%s.ST_IsValid() = 1'" becomes
	 * "'GEOM.ST_IsValid() = 1'". If String.format throws, such as on a bad specifier, the raw
	 * template is returned.
	 */
	public String getCustomAction(String name) {
		
		// if no custom action configured
		
		if (customAction == null) {
			return null;
		}
		
		// if no value to substitute into format template
		if (name == null) {
			return customAction;
		}
		
		try {
			return String.format(customAction, name);
		} catch (Exception e) {
			return customAction;
		}
	}
	
	public JSONWriter writeExceptionValue(
			final JSONWriter json, final String name) throws JSONIOException {
		return writeExceptionValue(json, name, false);		
	}

	public JSONWriter writeExceptionValue(
			final JSONWriter json, final String name, boolean outputMessage) throws JSONIOException {
		// The detail text is sent only when outputMessage is true; it is the cause's message when
		// a cause exists, otherwise this exception's own message, and null when outputMessage is
		// false.
		json.errorValue(getError(), name, (outputMessage ? (this.getCause() != null ? this.getCause().getMessage() : this.getMessage()) : null), getCustomAction(name));
		return json;
	}
}
