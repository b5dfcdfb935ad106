/*
 * Creates request mappers and tells whether a mapper is a PDB mapping or a PL/SQL one;
 * RequestMappersProvider implements it.
 */
package oracle.dbtools.url.mapping;

/**
 * Makes request mappers.
 */
public interface RequestMappers {

	/**
	 * A mapper of every request.
	 */
	RequestMapper anyPath();

	/**
	 * A mapper of requests under the base path, e.g. {@code hr} maps {@code /hr/...}.
	 */
	RequestMapper basePath(String basePath);

	/**
	 * The context path the application is served under.
	 */
	String getContextPath();

	/**
	 * True if the mapper is a PDB mapping.
	 */
	boolean isPDBMapping(RequestMapper mapper);

	boolean isPLSQLMapper(RequestMapper mapper);

	/**
	 * The mapper of the PL/SQL gateway calls among the requests the mapper maps.
	 */
	RequestMapper plsql(RequestMapper mapper);
}
