/*
 * Presents the values collected by a call as a read-only map that remembers its call. It adds
 * typed lookup by name, ignoring case, and the update counts.
 */
package oracle.dbtools.common.stmt.jdbc;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.common.util.PrimitiveTypes;

/**
 * The outcome of running a call: the values of its outbound parameters (and generated columns) by
 * name, and the number of rows it changed.
 */
public class BindableCallResults extends AbstractMap<String, Object> {
	private final BindableCall call;
	private final int[] rowsAffected;
	private final Map<String, Object> values;

	BindableCallResults(BindableCall call, Map<String, Object> values, int[] rowsAffected) {
		this.call = call;
		// Copied and wrapped, so nothing can change the values after construction; AbstractMap's
		// put throws, and the entry set is unmodifiable.
		this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
		this.rowsAffected = rowsAffected;
	}

	/**
	 * The call the results came from.
	 */
	public BindableCall call() {
		return call;
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return values.entrySet();
	}

	/**
	 * The value of the outbound parameter, converted to the type when it is of another one.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String name, Class<T> type) {
		// An exact key is tried first, and only a null result falls back to a search ignoring
		// case, so get("ID", Long.class) finds a value stored under "id".
		Object value = get(name);
		if (value == null && name != null) {
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				if (entry.getKey().equalsIgnoreCase(name)) {
					value = entry.getValue();
					break;
				}
			}
		}
		if (value == null || type == null || type.isInstance(value)) {
			return (T) value;
		}
		// A value of another class is converted by PrimitiveTypes.valueOf, so a BigDecimal stored
		// for a Long request comes back as the requested type.
		return PrimitiveTypes.valueOf(value, type);
	}

	/**
	 * The update counts of the call; a single count for a single statement.
	 */
	public int[] rowsAffected() {
		// Returns a copy, so callers cannot change the stored counts.
		return rowsAffected.clone();
	}
}
