/*
 * Immutable pairing of an optional name and a value, used among other places for the component
 * metadata that TypeMetadata lists; both fields, nulls included, take part in equality.
 */
package oracle.dbtools.raptor.datatypes;

import java.util.Objects;

/**
 * A value with an optional name, such as an argument or a component of a type.
 */
public class NamedValue<T> {
	private final String name;
	private final T value;

	public NamedValue(T value) {
		this(null, value);
	}

	public NamedValue(String name, T value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public T getValue() {
		return value;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof NamedValue)) {
			return false;
		}
		NamedValue<?> other = (NamedValue<?>) obj;
		return Objects.equals(name, other.name) && Objects.equals(value, other.value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, value);
	}

	@Override
	public String toString() {
		// Unnamed values print as the value alone and named ones as name=value, for example "x=1".
		return name == null ? String.valueOf(value) : name + "=" + value;
	}
}
