/*
 * Rejects a path at its first control character or listed character.
 */
package oracle.dbtools.common.util;

/**
 * Checks that a file path or name only holds characters that file systems allow: no control
 * characters and none of <code>&lt; &gt; " | ? *</code>.
 */
final class FilePathSyntax {
	private static final String ILLEGAL = "<>\"|?*";

	private FilePathSyntax() {
	}

	/**
	 * @throws FilePathSyntaxException if the path holds an illegal character
	 */
	static void check(String path) throws FilePathSyntaxException {
		// A null path passes unchecked.
		if (path == null) {
			return;
		}
		for (int i = 0; i < path.length(); i++) {
			char c = path.charAt(i);
			// Characters below 0x20 are the control characters; for "a|b" the check stops at
			// position 1 and throws.
			if (c < 0x20 || ILLEGAL.indexOf(c) >= 0) {
				throw new FilePathSyntaxException("Illegal character at position " + i, path);
			}
		}
	}
}
