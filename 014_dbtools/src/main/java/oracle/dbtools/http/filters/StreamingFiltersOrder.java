/*
 * Priority values for streaming filters, counting down from Integer.MAX_VALUE one step at a time;
 * ForwardingFailedFilter uses FORWARDING_FAILED as its priority value.
 */
package oracle.dbtools.http.filters;

public interface StreamingFiltersOrder {
	// filters order
	
	int FORCE_HTTPS = Integer.MAX_VALUE; 
	int ERROR_HANDLING = Integer.MAX_VALUE -1; 
	int EXTERNAL_ACCESS_VALIDATION_HANDLING = Integer.MAX_VALUE - 2;
	int ABSOLUTE_LOCATION_HANDLING = Integer.MAX_VALUE -3; 
	int CORS_RESPONSE_HANDLING = Integer.MAX_VALUE -4;
	int APEX_SESSION_REWRITE = Integer.MAX_VALUE -5; 
	int EXTERNAL_SESSION_HANDLING = Integer.MAX_VALUE -6; 
	int FORWARDING_FAILED = Integer.MAX_VALUE -7;
	int HOST_HEADER = Integer.MAX_VALUE -8;

}
