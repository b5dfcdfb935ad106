/*
 * Builds a user name qualified by the Windows domain from the user.name property and the
 * USERDOMAIN environment variable.
 */
package oracle.dbtools.raptor.utils;

/**
 * Facts about the Windows session the program runs in.
 */
public final class WindowsUtility {

	private WindowsUtility() {
	}

	/**
	 * @return the user as DOMAIN\\user, or just the user when no domain is set
	 */
	public static String getUserWithDomain() {
		String user = System.getProperty("user.name"); //$NON-NLS-1$
		String domain = System.getenv("USERDOMAIN"); //$NON-NLS-1$
		// An empty USERDOMAIN counts as unset.
		return domain == null || domain.isEmpty() ? user : domain + "\\" + user; //$NON-NLS-1$
	}
}
