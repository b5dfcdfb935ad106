/*
 * Builds name and alias maps in one ordered pass. Explicit aliases are reserved first. Each name
 * without one then gets its base alias, made unique against every alias reserved so far. The pairs
 * are copied into an immutable map in either direction. Insertion-ordered maps keep the input
 * order, which decides which of two clashing names gets the suffix. The Aliasable and varargs
 * overloads only convert their input for the core method.
 */
package oracle.dbtools.common.aliasing;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;

/**
 * Gives names, such as column names, aliases fit to be JSON property names: a name in upper case,
 * as the database keeps unquoted identifiers, is shown in lower case; any other name is kept as it
 * is. An explicit alias is kept. Names whose aliases would clash get a numeric suffix:
 * <code>ID</code> and <code>id</code> give <code>id</code> and <code>id_1</code>.
 */
public final class AliasingGenerator {

	/**
	 * The direction of the maps made.
	 */
	public enum Direction {
		/** Maps each name to its alias. */
		NAME2ALIASING,
		/** Maps each alias to its name. */
		ALIASING2NAME;
	}

	/** Maps each name to its alias. */
	public static final Direction NAME2ALIASING = Direction.NAME2ALIASING;
	/** Maps each alias to its name. */
	public static final Direction ALIASING2NAME = Direction.ALIASING2NAME;

	/** The generator. */
	public static final AliasingGenerator ALIASINGGENERATOR = new AliasingGenerator();

	private AliasingGenerator() {
	}

	/**
	 * @param direction  the direction of the map made
	 * @param aliasings  each name with its explicit alias, or <code>null</code> to generate one
	 * @return the map between each name and its alias
	 */
	public ImmutableMap<String, String> generateAliasings(Direction direction, Map<String, String> aliasings) {
		Map<String, String> nameToAlias = new LinkedHashMap<>();
		// Holds every alias taken, explicit or generated. Each generated alias is checked against
		// it and then added, so later names avoid it too.
		Set<String> used = new LinkedHashSet<>();
		// explicit aliases are taken first so generated ones avoid them
		for (Map.Entry<String, String> entry : aliasings.entrySet()) {
			if (entry.getValue() != null) {
				used.add(entry.getValue());
			}
		}
		for (Map.Entry<String, String> entry : aliasings.entrySet()) {
			String alias = entry.getValue();
			if (alias == null) {
				// Trace: names ID then id, neither with an explicit alias, both give base id. ID
				// takes id; id then finds id used and takes id_1.
				alias = unique(base(entry.getKey()), used);
				used.add(alias);
			}
			nameToAlias.put(entry.getKey(), alias);
		}
		ImmutableMap.Builder<String, String> b = Immutables.maps().builder();
		for (Map.Entry<String, String> entry : nameToAlias.entrySet()) {
			if (direction == Direction.NAME2ALIASING) {
				b.add(entry.getKey(), entry.getValue());
			} else {
				b.add(entry.getValue(), entry.getKey());
			}
		}
		return b.build();
	}

	/**
	 * @param direction  the direction of the map made
	 * @param aliasables the names, each with its explicit alias if any
	 * @return the map between each name and its alias
	 */
	public ImmutableMap<String, String> generateAliasings(Direction direction, Iterable<? extends Aliasable> aliasables) {
		Map<String, String> aliasings = new LinkedHashMap<>();
		for (Aliasable aliasable : aliasables) {
			// A repeated name overwrites the earlier entry. Only its last alias is kept, and it
			// stays at its first position.
			aliasings.put(aliasable.name(), aliasable.aliasing());
		}
		return generateAliasings(direction, aliasings);
	}

	/**
	 * @param direction the direction of the map made
	 * @param names     the names, none with an explicit alias
	 * @return the map between each name and its alias
	 */
	public ImmutableMap<String, String> generateNameAliasings(Direction direction, String... names) {
		Map<String, String> aliasings = new LinkedHashMap<>();
		// A null array gives an empty map.
		if (names != null) {
			for (String name : names) {
				aliasings.put(name, null);
			}
		}
		return generateAliasings(direction, aliasings);
	}

	/**
	 * @return the alias of the name in a map made by this generator, or <code>null</code> if it
	 *         has none
	 */
	public static String getAlias(Map<String, String> aliasings, String name) {
		return aliasings == null ? null : aliasings.get(name);
	}

	private static String base(String name) {
		if (name == null) {
			return null;
		}
		// A name with no lower-case letters, such as EMP_ID, becomes emp_id, while a mixed-case
		// name like EmpId is kept. Locale.ROOT makes the result independent of the default locale.
		return name.equals(name.toUpperCase(Locale.ROOT)) ? name.toLowerCase(Locale.ROOT) : name;
	}

	private static String unique(String base, Set<String> used) {
		// A null name gives a null alias with no suffix. Otherwise the first free suffix from 1 is
		// taken, so with id and id_1 both used the result is id_2.
		if (base == null || !used.contains(base)) {
			return base;
		}
		int n = 1;
		while (used.contains(base + "_" + n)) {
			n++;
		}
		return base + "_" + n;
	}
}
