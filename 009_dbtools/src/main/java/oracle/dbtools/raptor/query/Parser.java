/*
 * Finds bind variables by handing the text to NamedBinds and turning each occurrence into a Bind;
 * one shared instance serves all callers, since it keeps no state between calls.
 */
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.common.stmt.NamedBinds;

/**
 * Finds the bind variables of SQL and PL/SQL text.
 */
public final class Parser {
	private static final Parser INSTANCE = new Parser();

	private Parser() {
	}

	public static Parser getInstance() {
		return INSTANCE;
	}

	/**
	 * @param text       the statement
	 * @param duplicates true to list a bind each time it is used, false to list it once
	 * @return the binds, in the order they are used, of unknown type and direction
	 */
	public ArrayList<Bind> getBinds(String text, boolean duplicates) {
		ArrayList<Bind> binds = new ArrayList<>();
		Set<String> seen = new LinkedHashSet<>();
		for (NamedBinds.Occurrence occurrence : new NamedBinds(text).occurrences()) {
			// Names are compared upper-cased, so :Id and :ID count as one bind, and the spelling
			// of the first use is kept.
			if (duplicates || seen.add(occurrence.name().toUpperCase())) {
				binds.add(new Bind(occurrence.name(), null, null, null, null, Bind.Mode.UNKNOWN));
			}
		}
		return binds;
	}
}
