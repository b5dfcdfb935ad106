package oracle.dbtools.rest.resource.jdbc;

/**
 * A kind of resource defined in the database, such as a resource module handler or an enabled
 * table, that can describe a chosen resource as generator metadata.
 */
public interface JDBCResource {

	/**
	 * The generator metadata of the chosen resource, or null when it is not of this kind.
	 */
	oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata generatorMetadata(JDBCChosenResource chosen);
}
