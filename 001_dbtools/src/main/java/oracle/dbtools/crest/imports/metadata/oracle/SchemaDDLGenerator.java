package oracle.dbtools.crest.imports.metadata.oracle;

public class SchemaDDLGenerator {

	public static String webPath;
}
