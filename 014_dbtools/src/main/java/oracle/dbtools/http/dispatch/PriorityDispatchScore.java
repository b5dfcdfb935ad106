/*
 * A dispatch score that always counts as a match and breaks ties in the base ranking with an
 * integer priority.
 */
package oracle.dbtools.http.dispatch;

import java.util.Objects;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchScoreBase;
import oracle.dbtools.dispatch.DispatchableResourceType;

/**
 * A matching score ranked by the kind of resource and then by priority: of two scores for the same
 * kind of resource, the one with the higher priority wins.
 */
public class PriorityDispatchScore extends DispatchScoreBase {

	private final int priority;

	public PriorityDispatchScore(DispatchableResourceType type, int priority) {
		super(type);
		this.priority = priority;
	}

	public int priority() {
		return priority;
	}

	@Override
	public boolean isMatch() {
		return true;
	}

	@Override
	public int compareTo(DispatchScore o) {
		// The base ranking decides first, and only a tie with another PriorityDispatchScore falls
		// to priority. For example, with the same type, priorities 5 and 2 compare as positive, so
		// 5 ranks above 2; a tie with a different kind of score stays 0.
		int diff = super.compareTo(o);
		if (diff == 0 && o instanceof PriorityDispatchScore) {
			diff = Integer.compare(priority, ((PriorityDispatchScore) o).priority);
		}
		return diff;
	}

	@Override
	public boolean equals(Object obj) {
		// Priority is part of both equality and the hash, which keeps the two consistent with
		// compareTo for two priority scores.
		return super.equals(obj) && priority == ((PriorityDispatchScore) obj).priority;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), priority);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [type=" + type() + ", priority=" + priority + "]";
	}
}
