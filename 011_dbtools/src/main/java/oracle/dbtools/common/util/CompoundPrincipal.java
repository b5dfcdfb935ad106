/*
 * Holds an ordered, unmodifiable list of principals that together describe one caller, takes its
 * name from the first of them, and finds one by type. New instances come from of, which drops
 * nulls, or from with, which copies the list and appends, so an existing instance never changes.
 */
package oracle.dbtools.common.util;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A principal made of several principals, each telling something about the same user: for example
 * the user, the request it acts in and the database account it uses. Its name is the name of the
 * first principal.
 */
public final class CompoundPrincipal implements Principal {
	private final List<Principal> principals;

	private CompoundPrincipal(List<Principal> principals) {
		this.principals = Collections.unmodifiableList(principals);
	}

	/**
	 * @param principals the principals, the user first; nulls are left out
	 */
	public static CompoundPrincipal of(Principal... principals) {
		List<Principal> list = new ArrayList<>();
		for (Principal p : principals) {
			if (p != null) {
				list.add(p);
			}
		}
		return new CompoundPrincipal(list);
	}

	/**
	 * @return the principals, the user first
	 */
	public List<Principal> principals() {
		return principals;
	}

	/**
	 * @return the first principal of the type, or null when there is none
	 */
	public <T extends Principal> T principal(Class<T> type) {
		// The list is searched in order, so the earliest match wins; asking for Principal.class
		// returns the first principal.
		for (Principal p : principals) {
			if (type.isInstance(p)) {
				return type.cast(p);
			}
		}
		return null;
	}

	/**
	 * @return a compound principal with the principal added
	 */
	public CompoundPrincipal with(Principal principal) {
		List<Principal> list = new ArrayList<>(principals);
		list.add(principal);
		return new CompoundPrincipal(list);
	}

	@Override
	public String getName() {
		// An empty list, as from of with only nulls, has no name and gives null.
		return principals.isEmpty() ? null : principals.get(0).getName();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality follows the list, so the same principals in another order are not equal.
		return obj instanceof CompoundPrincipal && principals.equals(((CompoundPrincipal) obj).principals);
	}

	@Override
	public int hashCode() {
		return principals.hashCode();
	}

	@Override
	public String toString() {
		return "CompoundPrincipal " + principals;
	}
}
