/*
 * Holds an optional domain and service pair that scopes principals. User names are written as
 * "domain.user", and roles may be prefixed with "service." or "domain.service.". A value counts as
 * present only when both parts are non-empty; otherwise it behaves like the shared NONE instance
 * and every check passes. During login, qualifiedName and stripPrefixIfPresent add and remove the
 * domain prefix. During authorization, verify decides whether a role-based principal already
 * belongs to this domain, can be moved into it, or must be rejected, and then drops the roles that
 * isValidRole refuses. Equality and hashing use the domain alone.
 */
package oracle.dbtools.auth.domain;

import jakarta.inject.Inject;

import java.io.Serializable;
import java.security.Principal;
import java.util.Objects;

import oracle.dbtools.auth.HasRolesPrincipal;
import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * An IdentityDomain represents a domain/service naming in order to (1) avoid name collisions across names
 * (2) control prefixed roles.
 * 
 * On authentication, the identity domain is stored with the user if it is associated with the login.
 * Likewise, on authorization, the identity domain may be associated with the specified role-based principal.
 * 
 */
@Provides
@ApplicationScoped
public class IdentityDomain implements Serializable {
	
	// no identity domain, domain or service
	private final static IdentityDomain NONE = new IdentityDomain(null, null);
	
	/**
	 * May be null or empty; hasIdentityDomain treats either case as absent, and the service field
	 * follows the same rule.
	 */
	private final String domain;
	private final String service;
	
	/**
	 * The injectable instance carries neither part, so it equals NONE and imposes no restriction.
	 */
	@Inject
	public IdentityDomain() {
		this(null, null);
	}

	private IdentityDomain(final String domain, final String service) {
		this.domain = domain;
		this.service = service;
	}

	/**
	 * Returns true if has matching identity domain (if any is present) and false if the identity domains do not
	 * match.  If there is no identity domain information present, the method always returns true.
	 * 
	 * @param principal to be authorized
	 * @return true if has matching identity domain (if any is present) and false if they do not match.
	 */
	public boolean authorized(final Principal principal) {
		// Principals that do not expose an identity domain are always authorized, whatever this
		// object holds.
		if (principal instanceof HasIdentityDomain) {
			final IdentityDomain other = ((HasIdentityDomain) principal)
					.identityDomain();
			// An absent domain here accepts any principal. Otherwise only the domain part is
			// compared, so a principal with the same domain but another service still passes.
			return !hasIdentityDomain() || equals(other);
		}

		else {
			return true;
		}
	}

	public String domain() {
		return domain;
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof IdentityDomain)) {
			return false;
		}

		final IdentityDomain other = (IdentityDomain) obj;
		
		// Only the domain takes part in equality, so two values that differ only in service are
		// equal; this matches hashCode, which also hashes the domain alone.
		if (domain == null) {
			if (other.domain != null) {
				return false;
			}
		} else if (!domain.equals(other.domain)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (domain == null ? 0 : domain.hashCode());
		return result;
	}

	/**
	 * Returns true if the domain and service are both set and false otherwise.
	 * @return true if the domain and service are both set and false otherwise.
	 */
	public boolean hasIdentityDomain() {
		return !(NullOrEmpty.nullOrEmpty(domain) || NullOrEmpty.nullOrEmpty(service));
	}

	/**
	 * Returns true if the role name is a valid role name and false otherwise.
	 * If no identity domain is set, or the role name contains no period, then the role is valid.
	 * Otherwise the part before the last period must be either "&lt;service&gt;" or "&lt;domain&gt;.&lt;service&gt;".
	 * @param roleName to be validated
	 * @return true if the role name is a valid role name and false otherwise.
	 */
	public boolean isValidRole(final String roleName) {
		if (hasIdentityDomain()) {
			// Example with domain "acme" and service "hr": "hr.admin" gives lastPeriod 2 and
			// serviceGroup 0, so it is valid. "acme.hr.admin" gives serviceGroup 5, a period at
			// index 4 and domaingroup 5 - 4 - 1 = 0, so it is valid. "x.hr.admin" gives
			// domaingroup -3 and is rejected.
			final int lastPeriod = roleName.lastIndexOf('.');
			if (lastPeriod != -1) {
				int serviceGroup = lastPeriod - service.length();
				// The service must end exactly at the last period; a negative serviceGroup means
				// the text before that period is shorter than the service name.
				if (serviceGroup >= 0 && roleName.startsWith(service,serviceGroup)) {
					// nothing precedes the service
					if (serviceGroup == 0) { 
						return true;
					}
					// a period precedes the service
					else if (roleName.charAt(serviceGroup-1) == '.') {
						// the domain is all that precedes that period
						int domaingroup = serviceGroup - domain.length() - 1;
						// The length arithmetic only proves the sizes fit, so startsWith confirms
						// that the characters there really are the domain.
						if (domaingroup == 0 && roleName.startsWith(domain)) {
							return true;
						}
					}
				}
				// A role with a period but any other prefix, including a bare domain without the
				// service, is refused.
				return false;
			}
		}
		// Roles with no period are accepted, and so is every role when no identity domain is set.
		return true;
	}

	public boolean isValidScope(@SuppressWarnings("unused") final String scope) {
		// every scope is accepted
		return true;
	}

	public String service() {
		return service;
	}

	/**
	 * The user name may be stripped of its domain or unchanged if no identity domain information.  If an identity
	 * domain is set and it does not prefix the user's name null is returned.
	 * 
	 * @param user ('test.hello' as an example)
	 * @return the user without the domain's prefix ('hello' as an example)
	 */
	public String stripPrefixIfPresent(final String user) {
		if (hasIdentityDomain()) {
			// Example with domain "acme": "acme.hello" becomes "hello", while "hello" or
			// "acmehello" returns null because the expected prefix includes the period.
			final String expectedPrefix = new StringBuilder(domain).append('.')
					.toString();
			if (user.startsWith(expectedPrefix)) {
				return user.substring(expectedPrefix.length());
			} else {
				return null;
			}
		}
		
		// Without an identity domain the name passes through unchanged, so NONE never rejects a
		// user here.
		return user;
	}

	@Override
	public String toString() {
		if (!hasIdentityDomain()) {
			// Every absent identity domain prints the same marker, whichever part was missing.
			return "__NO_IDENTITY_DOMAIN__";
		}
		
		final StringBuilder builder = new StringBuilder();
		builder.append("IdentityDomain [domain=");
		builder.append(domain);
		builder.append(" service=");
		builder.append(service);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Ensures that the returned role-based principal carries this identity domain and only roles valid for it.
	 * 
	 * @param roleBasedPrincipal to be validated
	 * @return the RoleBasedPrincipal with correct identity domain if changed.  Returns null if no correct substitution 
	 * can be provided.
	 */
	public RoleBasedPrincipal verify(final RoleBasedPrincipal roleBasedPrincipal) {
		final IdentityDomain identityDomain = roleBasedPrincipal.identityDomain();
		 
		// if matching, verify the child roles against this object's identity domain
		if (authorizes(identityDomain)) {
			// Same domain: the principal's name is kept as it is and only its roles are checked.
			// With NONE on both sides nothing is removed, because every role is valid.
			final RoleBasedPrincipal filtered = filterRoles(roleBasedPrincipal);
			return filtered;
		}
		
		// if different but present, roles cannot add or set the identity domain on their own
		if (identityDomain.hasIdentityDomain()) {
			// A principal already bound to a different domain is rejected rather than moved into
			// this one.
			return null;
		}
		
		// form prefixed user name
		final String maybePrefixedUserId = roleBasedPrincipal.getName();
		// The principal has no identity domain of its own, so its name must carry this domain as a
		// prefix. For domain "acme", "acme.scott" becomes "scott", while "scott" yields null and
		// is rejected.
		final String tenantizedIdentity = stripPrefixIfPresent(maybePrefixedUserId);
		if (tenantizedIdentity == null) {
			return null;
		}
		
		// The rebuilt principal carries the stripped name and this domain, so a later verify call
		// takes the same-domain branch.
		final RoleBasedPrincipal tenantized = roleBasedPrincipal.modify()
				.name(tenantizedIdentity)
				.identityDomain(this)
				.build();
		final RoleBasedPrincipal filtered = filterRoles(tenantized);
		
		return filtered;
	}
		
	private RoleBasedPrincipal filterRoles(final RoleBasedPrincipal roleBasedPrincipal) {
		if (roleBasedPrincipal instanceof HasRolesPrincipal) {
			// Tracks whether any role was removed, so that an unchanged principal is returned as
			// the same instance instead of being rebuilt.
			boolean modified = false;
			final RoleBasedPrincipal.Builder filtered = roleBasedPrincipal.modify(); 
			// Roles are read from the original principal, while removals are applied to the
			// builder.
			for (final String role : ((HasRolesPrincipal) roleBasedPrincipal).roles())  {
				if (!isValidRole(role)) {
					modified = true;
					filtered.remove(role);
				}
			}
			
			if (modified) {
				return filtered.build();
			} else {
				return roleBasedPrincipal;
			}
		}
		
		return roleBasedPrincipal; 
	}

	/**
	 * Another identity domain is sufficient to authorize the current identity domain
	 * if the other identity domain is equal to this one.  Subclasses may override, but
	 * must do so in such a way that they declare themselves more restrictive not more
	 * expansive.  
	 * 
	 * Use the {@link #equals(Object)} method to obtain the most restrictive results. 
	 * 
	 * @param other to test for authorization
	 * @return true if equal and false otherwise.
	 */
	protected boolean authorizes(final IdentityDomain other) {
		return equals(other);
	}


	/**
	 * Returns a name that is qualified by the present domain.
	 * If domain and service are not both present, then the name is unchanged.
	 * 
	 * @param userName to be qualified
	 * @return a name that is qualified by the present domain.
	 */
	String qualifiedName(final String userName) {
		// A null name fails here even when no identity domain is set.
		Objects.requireNonNull(userName);
		if (hasIdentityDomain()) {
			// The buffer is sized exactly for the domain, the period and the name. For "acme" and
			// "scott" the result is "acme.scott", the form that stripPrefixIfPresent reverses.
			final StringBuilder b = new StringBuilder(domain.length()
					+ userName.length() + 1);
			b.append(domain);
			b.append('.');
			b.append(userName);
			return b.toString();
		} else {
			return userName;
		}
	}

	public static IdentityDomain identityDomain(final Principal principal) {
		// Principals without an identity domain map to NONE rather than null, so callers can
		// always call hasIdentityDomain on the result.
		if (principal instanceof HasIdentityDomain) {
			return ((HasIdentityDomain) principal).identityDomain();
		} else {
			return none();
		}
	}
	
	public static IdentityDomain identityDomain(final String domain, final String service) {
		final boolean hasDomain = !NullOrEmpty.nullOrEmpty(domain);
		final boolean hasService = !NullOrEmpty.nullOrEmpty(service);
		// A half-specified pair, such as a domain with an empty service, collapses to NONE instead
		// of producing a partially restricted value.
		if (hasDomain && hasService) {
			return new IdentityDomain(domain, service);
		}
		return none();
	}

	public static IdentityDomain none() {
		// NONE is a single shared instance. Because equality ignores the service and NONE has no
		// domain, it equals any other value whose domain is null.
		return NONE;
	}
	
	private static final long serialVersionUID = -114490937711423148L;

}
