package oracle.dbtools.crest.imports.metadata.oracle;

/**
 * Generates the DDL of a database schema in the web modeler.
 */
public class SchemaDDLGenerator {

	/** The folder of the web modeler's own files, when it has one. */
	public static String webPath;
}
