/*
 * Sorts reflections so the lowest ring comes first and, within a ring, the highest @Priority
 * value. A type without the annotation counts as ring 0, value 0.
 */
package oracle.dbtools.plugin.api.types;

import java.util.Comparator;

import oracle.dbtools.plugin.api.di.annotations.Priority;

/**
 * Orders type reflections by their {@link Priority}: lower rings first, then higher values first.
 * Types of equal priority are ordered by class name, so that distinct types never compare equal.
 */
final class TypePriorityComparator implements Comparator<TypeReflection<?>> {

	private static final TypePriorityComparator INSTANCE = new TypePriorityComparator();

	static TypePriorityComparator instance() {
		return INSTANCE;
	}

	private TypePriorityComparator() {
	}

	@Override
	public int compare(TypeReflection<?> a, TypeReflection<?> b) {
		Priority pa = a.getAnnotation(Priority.class);
		Priority pb = b.getAnnotation(Priority.class);
		int ringA = pa == null ? 0 : pa.ring();
		int ringB = pb == null ? 0 : pb.ring();
		if (ringA != ringB) {
			// Integer.compare is used rather than subtraction, so extreme ring values cannot
			// overflow.
			return Integer.compare(ringA, ringB);
		}
		int valueA = pa == null ? 0 : pa.value();
		int valueB = pb == null ? 0 : pb.value();
		if (valueA != valueB) {
			// The arguments are reversed for descending order: value 10 sorts before value 5
			// within one ring.
			return Integer.compare(valueB, valueA);
		}
		return a.compareTo(b);
	}
}
