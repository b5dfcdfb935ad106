/*
 * Helpers that work on file names as plain strings.
 */
package oracle.dbtools.crest.util;

/**
 * File name helpers.
 */
public class FileUtils {

	/** The file name without its extension (the part from the last dot on), e.g. "hr" for "hr.dmd". */
	public static String removeExt(String name) {
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps a name that starts with its only dot whole, so ".xml" stays ".xml"; a name
		// with no dot (-1) is also returned as is.
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
