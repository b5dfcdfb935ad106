/*
 * Orders matching scores by resource type through DispatchableResourceType.precedence, and bases
 * equality and hashing on the type and the concrete class.
 */
package oracle.dbtools.dispatch;

import java.util.Objects;

/**
 * A matching score ranked first by the kind of resource that produced it.
 */
public abstract class DispatchScoreBase implements DispatchScore {

	private final DispatchableResourceType type;

	protected DispatchScoreBase(DispatchableResourceType type) {
		this.type = type;
	}

	public DispatchableResourceType type() {
		return type;
	}

	/**
	 * A non-matching or null score is always worse; another DispatchScoreBase is ranked by the
	 * precedence of its resource type; any other matching score compares as equal.
	 */
	@Override
	public int compareTo(DispatchScore o) {
		if (o == null || !o.isMatch()) {
			// Against a non-match, a matching score wins with 1 and a non-matching subclass ties
			// with 0.
			return isMatch() ? 1 : 0;
		}
		if (o instanceof DispatchScoreBase) {
			// BUILT_IN_RESOURCE against USER_DEFINED_RESOURCE gives 2 - 0 = 2, so the built-in
			// score ranks higher.
			return type.precedence(((DispatchScoreBase) o).type);
		}
		return 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The concrete class must match, so two subclasses with the same type are unequal even
		// though compareTo gives 0.
		if (obj == null || getClass() != obj.getClass())
			return false;
		return type == ((DispatchScoreBase) obj).type;
	}

	@Override
	public int hashCode() {
		return Objects.hash(type);
	}
}
