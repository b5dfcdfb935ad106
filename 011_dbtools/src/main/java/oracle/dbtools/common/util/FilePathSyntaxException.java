/*
 * Carries the problem and the path apart as well as joined in the message, for example "Illegal
 * character at position 1: a|b".
 */
package oracle.dbtools.common.util;

import java.io.IOException;

/**
 * A file path holds characters a file system does not allow.
 */
public class FilePathSyntaxException extends IOException {
	private static final long serialVersionUID = 1L;

	private final String error;
	private final String path;

	public FilePathSyntaxException(String error, String path) {
		super(error + ": " + path);
		this.error = error;
		this.path = path;
	}

	/**
	 * @return what is wrong with the path
	 */
	public String error() {
		return error;
	}

	/**
	 * @return the path
	 */
	public String path() {
		return path;
	}
}
