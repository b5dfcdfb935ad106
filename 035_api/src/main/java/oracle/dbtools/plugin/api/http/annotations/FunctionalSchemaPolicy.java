package oracle.dbtools.plugin.api.http.annotations;

/**
 * Defines legal states of functional schema eligibility for dispatch.
 *
 */
public enum FunctionalSchemaPolicy {
	
	/**
	 * functional schema methods are eligible for dispatch.
	 */
	ELIGIBLE,
	
	/**
	 * functional schema methods are not eligible for dispatch.
	 */
	NOT_ELIGIBLE

}
