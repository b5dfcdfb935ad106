package oracle.dbtools.crest.model.metadata;

public class MetaFileLoader {

	public static boolean DMWEB;
}
