/*
 * Names where a pool's configuration comes from and maps legacy configuration names in both
 * directions. poolName appends a type's suffix, while poolType and basePoolName recover the type
 * and the base name from a full name. Non-legacy types have a null suffix and leave names
 * unchanged. Through injectionConstraints, each type also gives the NamedConnections qualifiers
 * its connections are injected under.
 */
package oracle.dbtools.common.pools;

import java.sql.Connection;
import java.util.Collections;
import java.util.Set;

import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * The kind of configuration a pool comes from. The legacy kinds share one base pool name and are
 * told apart by a suffix on the configuration name: "apex" is the PL/SQL gateway pool, "apex_al"
 * the APEX listener, "apex_rt" the APEX REST public user and "apex_pu" the product's public user.
 */
public enum PoolType implements MaybeInjectable {
	PLSQL(""),
	APEX_LISTENER("_al"),
	APEX_REST_PUBLIC_USER("_rt"),
	ORDS_PUBLIC_USER("_pu"),
	/** A pool supplied by the hosting application. */
	EMBEDDED(null),
	/** A pool configured in a local pool folder. */
	LOCAL(null),
	/** A pool whose configuration is fetched from a remote source. */
	REMOTE(null);

	/**
	 * Null for non-legacy types and empty for PLSQL, whose configuration name is the base name
	 * itself.
	 */
	private final String suffix;

	private PoolType(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * The qualifiers a connection of a pool of this type is injected under, when the target
	 * names no schema type: the APEX listener pool serves the APEX schema, the PL/SQL gateway
	 * pool gets its connection through the gateway only, and every other pool serves RESTful
	 * services.
	 */
	@Override
	public Set<TypeQualifier<Connection>> injectionConstraints() {
		switch (this) {
		case APEX_LISTENER:
			return APEX_SCHEMA;
		case PLSQL:
			return NONE;
		default:
			return ORDS_ENABLED;
		}
	}

	@Override
	public boolean injectsConnection() {
		// True for every type except PLSQL, the only type with an empty set.
		return !injectionConstraints().isEmpty();
	}

	public boolean isLegacy() {
		return suffix != null;
	}

	/**
	 * The configuration name of a pool of this type; only legacy types add their suffix.
	 */
	public String poolName(String pool) {
		// For example, ORDS_PUBLIC_USER.poolName("apex") gives "apex_pu", LOCAL leaves "apex"
		// unchanged, and null stays null.
		if (pool == null || !isLegacy()) {
			return pool;
		}
		return pool + suffix;
	}

	/**
	 * The base pool name of a legacy configuration name, so "apex_pu" gives "apex".
	 */
	public static String basePoolName(String name) {
		// PLSQL's suffix is "", so a name without a known suffix comes back unchanged.
		PoolType type = poolType(name);
		return name.substring(0, name.length() - type.suffix.length());
	}

	/**
	 * The legacy type named by the suffix of a configuration name; a name without a known suffix
	 * is the PL/SQL gateway pool.
	 */
	public static PoolType poolType(String name) {
		// The empty suffix is skipped because every name ends with "", and the name must be longer
		// than the suffix, so "_pu" on its own is PLSQL. The suffixes do not overlap, so
		// declaration order does not affect the result.
		for (PoolType type : values()) {
			if (type.isLegacy() && !type.suffix.isEmpty() && name.endsWith(type.suffix)
					&& name.length() > type.suffix.length()) {
				return type;
			}
		}
		return PLSQL;
	}

	/**
	 * These sets are declared after the constants but are read only by methods, so they are
	 * initialised before injectionConstraints can run.
	 */
	private static final Set<TypeQualifier<Connection>> APEX_SCHEMA = Arrays.asSet(NamedConnections.NAMED_APEX_SCHEMA);
	private static final Set<TypeQualifier<Connection>> NONE = Collections.emptySet();
	private static final Set<TypeQualifier<Connection>> ORDS_ENABLED = Arrays.asSet(NamedConnections.CONNECTION, NamedConnections.NAMED_ORDS_ENABLED);
}
