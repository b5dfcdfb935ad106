/*
 * Holds one overload's arguments sorted by position; MetadataUtil adds them, and callers read them
 * by position or as a range.
 */
package oracle.dbtools.raptor.datatypes.metadata;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * One signature (overload) of a stored program: its arguments by position.
 */
public final class SigMetadata {
	/**
	 * A TreeMap, which the position getters below cast back to for firstKey and lastKey.
	 */
	private final Map<Integer, ArgMetadata> arguments = new TreeMap<>();
	private final Integer overload;

	SigMetadata(Integer overload) {
		this.overload = overload;
	}

	void add(ArgMetadata argument) {
		// A second argument at the same position replaces the first.
		arguments.put(argument.getPosition(), argument);
	}

	public ArgMetadata getArgument(int position) {
		return arguments.get(position);
	}

	public Map<Integer, ArgMetadata> getArguments() {
		return Collections.unmodifiableMap(arguments);
	}

	/**
	 * @return the lowest argument position, 0 for a function's return value; null without
	 *         arguments
	 */
	public Integer getMinArgPosition() {
		return arguments.isEmpty() ? null : ((TreeMap<Integer, ArgMetadata>) arguments).firstKey();
	}

	/**
	 * For a function with two parameters, positions run from 0 to 2, so this gives 2.
	 */
	public Integer getMaxArgPosition() {
		return arguments.isEmpty() ? null : ((TreeMap<Integer, ArgMetadata>) arguments).lastKey();
	}

	public Integer getOverload() {
		return overload;
	}
}
