/*
 * Turns text into a TenantIdentifier. Text that starts with the ocid1. prefix and parses becomes
 * an OCID; any other text becomes a plain wrapper around it.
 */
package oracle.dbtools.common.identifiers;

import oracle.dbtools.common.ocid.OCID;
import oracle.dbtools.common.util.CharSequenceMixin;

/**
 * Factory of {@link TenantIdentifier}s.
 */
public final class TenantIdentifiers {
	private static final String OCID_PREFIX = "ocid1.";

	private TenantIdentifiers() {
	}

	/**
	 * @param text the tenant identifier text
	 * @return an {@link OCID} when the text is one, otherwise the text as a tenant identifier;
	 *         <code>null</code> for <code>null</code>
	 */
	public static TenantIdentifier valueOf(CharSequence text) {
		if (text == null) {
			return null;
		}
		// Text that is already a tenant identifier, an OCID included, is returned as given and
		// isn't parsed again.
		if (text instanceof TenantIdentifier) {
			return (TenantIdentifier) text;
		}
		if (text.toString().startsWith(OCID_PREFIX)) {
			try {
				return OCID.valueOf(text);
			} catch (IllegalArgumentException e) {
				// not a well formed OCID, use the text as it is
			}
		}
		// Also reached when OCID parsing threw IllegalArgumentException, so a malformed ocid1.
		// value still becomes an identifier holding its text.
		return new Named(text);
	}

	private static final class Named extends CharSequenceMixin implements TenantIdentifier {
		private static final long serialVersionUID = 1L;

		private Named(CharSequence text) {
			super(text);
		}
	}
}
