/*
 * Holds one alias: a fixed name, description, set of query versions, group and null-binding flag,
 * plus a predefined mark that can only be switched on. The static helpers classify raw command
 * text as a host command, and a group name as predefined. Both compare case-insensitively in the
 * root locale.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.alias;

import java.util.Locale;
import java.util.Set;

import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.raptor.query.Query;

/**
 * A named command: the versions of its query (or host command), a description, the group it
 * belongs to and whether missing arguments are bound as nulls. Aliases shipped with the program
 * (predefined, or of a predefined group) are neither dropped nor saved.
 */
public class Alias {

	/** the groups of the aliases that come with the program */
	private static final Set<String> PREDEFINED_GROUPS = Set.of("system", "reports"); //$NON-NLS-1$ //$NON-NLS-2$

	private final String name;
	private final String desc;
	private final ObjectQueries queries;
	private final String group;
	private final boolean nullDefaults;
	/**
	 * Starts false. setPredefined only ever sets it to true, and nothing resets it.
	 */
	private boolean predefined;

	/**
	 * An alias of one query.
	 */
	public Alias(String name, Query query, String desc, String group, boolean nullDefaults) {
		this(name, desc, new ObjectQueries(null), group, nullDefaults);
		// The single query is added to the list held by the fresh, empty ObjectQueries that the
		// other constructor stored.
		queries.getQueries().add(query);
	}

	/**
	 * @param queries the versions of the query; null for none
	 */
	public Alias(String name, String desc, ObjectQueries queries, String group, boolean nullDefaults) {
		this.name = name;
		this.desc = desc;
		// A null argument becomes an empty ObjectQueries, so getQueries never returns null.
		this.queries = queries != null ? queries : new ObjectQueries(null);
		this.group = group;
		this.nullDefaults = nullDefaults;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public ObjectQueries getQueries() {
		return queries;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * @return true when arguments not given are bound as nulls
	 */
	public boolean isNullDefaults() {
		return nullDefaults;
	}

	public boolean isPredefined() {
		return predefined;
	}

	/**
	 * Marks the alias as one that comes with the program.
	 */
	public void setPredefined() {
		this.predefined = true;
	}

	/**
	 * @return true when the text runs an operating system command (HOST, HO, ! or $) rather than
	 *         SQL
	 */
	public static boolean isHostCommand(String sql) {
		if (sql == null) {
			return false;
		}
		// Trimming first lets leading blanks pass. ! and $ need no following space, so "  !ls"
		// counts as a host command.
		String text = sql.trim();
		if (text.startsWith("!") || text.startsWith("$")) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		// The limit of 2 keeps only the first whitespace-separated word: "HOST dir" gives host and
		// matches, while "hostname x" gives hostname and does not. Empty text gives an empty word,
		// so the result is false.
		String first = text.split("\\s+", 2)[0].toLowerCase(Locale.ROOT); //$NON-NLS-1$
		return first.equals("host") || first.equals("ho"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return true for the groups of the aliases that come with the program
	 */
	public static boolean isPredefinedGroup(String group) {
		// Matching ignores case, so Reports and SYSTEM both match; a null group is never
		// predefined.
		return group != null && PREDEFINED_GROUPS.contains(group.toLowerCase(Locale.ROOT));
	}
}
