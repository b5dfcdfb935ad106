package oracle.dbtools.crest.util;

public class FileUtils {

	public static String removeExt(String name) {
		return null;
	}
}
