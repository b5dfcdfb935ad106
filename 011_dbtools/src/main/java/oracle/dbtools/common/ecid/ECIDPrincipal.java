/*
 * Wraps an ECID as a java.security.Principal whose name is the ECID's text.
 */
package oracle.dbtools.common.ecid;

import java.security.Principal;
import java.util.Objects;

/**
 * A principal naming the ECID of the request being served.
 */
public final class ECIDPrincipal implements Principal {
	private final ECID ecid;

	public ECIDPrincipal(ECID ecid) {
		// A null ECID is refused here, so getName, equals and hashCode need no null check.
		this.ecid = Objects.requireNonNull(ecid);
	}

	public ECID ecid() {
		return ecid;
	}

	@Override
	public String getName() {
		return ecid.toString();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality and hashing go by the ECID's string form, so principals over different ECID
		// objects with the same text are equal.
		return obj instanceof ECIDPrincipal && ecid.toString().equals(((ECIDPrincipal) obj).ecid.toString());
	}

	@Override
	public int hashCode() {
		return ecid.toString().hashCode();
	}

	@Override
	public String toString() {
		return "ECIDPrincipal[" + ecid + "]";
	}
}
