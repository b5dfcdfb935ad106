/*
 * Keeps parameter values in a two-level map (set name, then parameter name, then value), with both
 * levels in insertion order. Puts and reads hold the instance lock. The boolean reader interprets
 * text flags on top of getParameter. The table printer copies one set under the lock, then formats
 * it outside the lock and hands the whole table to the consumer as a single string.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The parameters of a session's commands, in named sets (such as one per command), each a list of
 * names with values in the order they were put.
 */
public class ParameterInstance {

	/**
	 * Both levels are LinkedHashMaps, so sets and parameters list in the order they were first
	 * put. Replacing a value keeps its place.
	 */
	private final Map<String, Map<String, Object>> sets = new LinkedHashMap<>();
	private final Consumer<String> out;

	/**
	 * @param out where printParametersAsTable writes its lines
	 */
	public ParameterInstance(Consumer<String> out) {
		this.out = out;
	}

	/**
	 * Sets the parameter of the set, replacing any value it had.
	 */
	public synchronized void putParameter(String setName, String name, Object value) {
		// The set is created on its first put.
		sets.computeIfAbsent(setName, s -> new LinkedHashMap<>()).put(name, value);
	}

	/**
	 * @return the value of the parameter, or null when it has none
	 */
	public synchronized Object getParameter(String setName, String name) {
		Map<String, Object> set = sets.get(setName);
		return set == null ? null : set.get(name);
	}

	/**
	 * @return true for Boolean.TRUE and for the text true, on, yes or y in any case; false for
	 *         anything else, and when there is no value
	 */
	public boolean getParameterAsBoolean(String setName, String name) {
		Object value = getParameter(setName, name);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value == null) {
			return false;
		}
		// Text is trimmed and lower-cased first, so " Yes " is true, while "1" or "enabled" is
		// false.
		switch (value.toString().trim().toLowerCase(Locale.ROOT)) {
		case "true": //$NON-NLS-1$
		case "on": //$NON-NLS-1$
		case "yes": //$NON-NLS-1$
		case "y": //$NON-NLS-1$
			return true;
		default:
			return false;
		}
	}

	/**
	 * Writes the parameters of the set as two columns, name and value, the names padded to the
	 * longest.
	 */
	public void printParametersAsTable(String setName) {
		Map<String, Object> set;
		synchronized (this) {
			// The copy is taken under the lock, so formatting below runs on a snapshot while other
			// threads keep putting. An unknown set prints only the two header lines.
			set = sets.containsKey(setName) ? new LinkedHashMap<>(sets.get(setName)) : new LinkedHashMap<>();
		}
		// The width starts at 4, the length of NAME, so short names still line up under the
		// header. For names a and timeout the width is 7.
		int width = "NAME".length(); //$NON-NLS-1$
		for (String name : set.keySet()) {
			width = Math.max(width, name.length());
		}
		StringBuilder table = new StringBuilder();
		table.append(pad("NAME", width)).append(' ').append("VALUE").append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		// The VALUE column gets a fixed run of five dashes; values themselves are never padded.
		table.append("-".repeat(width)).append(' ').append("-".repeat(5)).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
		for (Map.Entry<String, Object> entry : set.entrySet()) {
			table.append(pad(entry.getKey(), width)).append(' ').append(entry.getValue()).append('\n');
		}
		out.accept(table.toString());
	}

	private static String pad(String text, int width) {
		// The width is never below the text length here, because it was taken as the maximum over
		// all names.
		return text + " ".repeat(width - text.length()); //$NON-NLS-1$
	}
}
