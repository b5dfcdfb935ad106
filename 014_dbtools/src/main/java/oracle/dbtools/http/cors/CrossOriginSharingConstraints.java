package oracle.dbtools.http.cors;

import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;

/**
 * The cross origin resource sharing rules of a resource.
 */
public interface CrossOriginSharingConstraints {

	/**
	 * The policy, or null when the resource sets none.
	 */
	CrossOriginSharingPolicy policy();

	/**
	 * The origins allowed to share the resource, or null when it names none.
	 */
	Iterable<String> allowedOrigins();

	/**
	 * Where further allowed origins are read from, or null.
	 */
	String dynamicAllowedOriginsSource();
}
