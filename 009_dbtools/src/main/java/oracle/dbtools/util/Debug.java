/*
 * Reads the flag once, at class load, and Boolean.getBoolean makes it true only when the
 * property's text equals true, ignoring case.
 */
package oracle.dbtools.util;

/**
 * Whether extra checks and reports of the development build are on: set the system property
 * oracle.dbtools.util.Debug to true to turn them on.
 */
public final class Debug {

	public static final boolean DEBUG = Boolean.getBoolean(Debug.class.getName());

	private Debug() {
	}
}
