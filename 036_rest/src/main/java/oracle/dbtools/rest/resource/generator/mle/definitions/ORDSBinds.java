package oracle.dbtools.rest.resource.generator.mle.definitions;

/**
 * Set of enumerations for built in ORDS bind variables available during MLE invocation
 *
 */
public enum ORDSBinds {

	/** Input source */
	L_ORDS_SOURCE,
	/** Current user */
	L_CURRENT_USER,
	/** Item offset used for pagination */
	L_OFFSET,
	/** Maximum number of items used for pagination */
	L_LIMIT,
	/** Content type of the request */
	L_CONTENT_TYPE,
	/** Request URI */
	L_URI,
	/** Request body */
	L_ORDS_BODY,
	/** Query parameters as a JSON object */
	L_ORDS_QPARAMS,
	/** URI parameters as a JSON object */
	L_ORDS_URIPARAMS,

	// Out Bindings

	/** Standard output */
	L_ORDS_STD_OUT,
	/** Description of the error if occurred while processing */
	L_ORDS_JS_ERROR_STACK,
	/** Response status */
	L_STATUS_OUT,
	/** Response content type */
	L_CONTENT_TYPE_OUT,
	/** Response Body */
	L_BODY_OUT;

	/**
	 * Produces the bind and parameter name used on both the Java and PL/SQL sides. Example:
	 * L_ORDS_BODY gives "l_ords_body".
	 */
	public String toLowerCase() {
		return name().toLowerCase();
	}

}
