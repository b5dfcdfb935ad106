package oracle.dbtools.plugin.api.types;

import jakarta.inject.Qualifier;
import jakarta.inject.Scope;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * A unmodifiable set of annotations available for runtime inspection. Annotation sets
 * may be created from any {@link java.lang.reflect.AnnotatedElement AnnotatedElement}
 * such as a parameter or a field.
 * <p>Each annotation type maps to a single annotation instance. Annotations present on
 * the annotation types themselves must be accessed via the <code>AnnotatedElement</code>
 * that they derive from.
 *
 */
public class AnnotationSet implements Iterable<Annotation> {
	
	/**
	 * Create an annotation set from an {@link AnnotatedElement}.
	 * @param element element bearing annotations.
	 * @return an AnnotationSet that holds, and is immutable with respect to, the 
	 * annotations in the element. 
	 */
	public static AnnotationSet from(AnnotatedElement element) {
		// A LinkedHashMap keeps the order reported by getAnnotations, which then drives iterator()
		// and toString().
		Map<Class<?>, Annotation> annotations = new LinkedHashMap<>(); 
		Set<Annotation> qualifiers = new LinkedHashSet<>();
		Annotation scope = null;
		for (Annotation annotation : element.getAnnotations()) {
			final Class<?> annotationType = annotation.annotationType();
			// Keyed by annotation type, so each type maps to one instance. A second instance of
			// the same type would replace the first.
			annotations.put(annotationType, annotation);
			if (isQualifier(annotation)) {
				qualifiers.add(annotation);
			}
			if (isScope(annotation)) {
				// If the element bears several scope annotations, the last one reported wins. It
				// stays null when there are none.
				scope = annotation; 
			}
		}
		// The collections are local to this method and are handed over only as unmodifiable views,
		// so the set cannot change after construction.
		return new AnnotationSet(element, 
				Collections.unmodifiableMap(annotations),
				Collections.unmodifiableSet(qualifiers),
				scope);
	}
	
	private static boolean isQualifier(Annotation annotation) {
		final Qualifier qualifier = annotation
				.annotationType()
				.getAnnotation(Qualifier.class);
		return qualifier != null;
	}
	
	private static boolean isScope(Annotation annotation) {
		final Scope scope = annotation
				.annotationType()
				.getAnnotation(Scope.class);
		return scope != null;
	}
	
	private final Map<Class<?>, Annotation> annotations;
	private final transient AnnotatedElement element;
	/**
	 * Computed once in the constructor. This is only sound because the map can no longer change.
	 */
	private final int hashCode;
	private final transient Set<Annotation> qualifiers;
	private final transient Annotation scope;
	
	private AnnotationSet(final AnnotatedElement element,  
			final Map<Class<?>, Annotation> annotations,
			final Set<Annotation> qualifiers,
			final Annotation scope ) {
		this.element = element;
		this.annotations = annotations;
		this.qualifiers = qualifiers;
		this.scope = scope;
		// Built from the annotations alone, matching equals. The element, qualifiers and scope
		// play no part, so sets from two different elements with the same annotations are equal.
		this.hashCode = Objects.hash(annotations);
	}
	
	public AnnotatedElement element() {
		return element;
	}
	
	/**
	 * Indicates whether an annotation of a specified type is held by this set.
	 * 
	 * @param annotationType class to match values are annotation types.
	 * @return true if an annotation for the specified annotation type
	 *				   is present on this element, else false.
	 */

	public boolean isAnnotationPresent(Class<? extends Annotation> annotationType) {
		return getAnnotation(annotationType) != null;
	}


	/**
	 * Returns this element's annotation for the specified annotation type if exists, else return {@code null}.
	 *
	 * @param <T> type of annotation to match 
	 * @param annotationType the {@code Class} object corresponding to the annotation type
	 * @return this element's annotation for the specified annotation type if
	 *		 associated in this annotation set, else {@code null}
	 */
	public <T extends Annotation> T getAnnotation(Class<T> annotationType) {
		// The cast holds because every key maps to an annotation of exactly that type. An absent
		// type yields null.
		@SuppressWarnings("unchecked")
		final T downcast = (T)annotations.get(annotationType);
		return downcast;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AnnotationSet)) {
			return false;
		}
		AnnotationSet other = (AnnotationSet) obj;
		return Objects.equals(annotations, other.annotations);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	public boolean isEmpty() {
		return annotations.isEmpty();
	}

	@Override
	public Iterator<Annotation> iterator() {
		return annotations.values().iterator();
	}

	/**
	 * Return the qualifiers found on the element held by this annotation set.
	 * @return a set of qualifiers or the empty set.
	 */
	public Set<Annotation> qualifiers() {
		return qualifiers;
	}
	
	/**
	 * Obtain the scope of the element held by this annotation set.
	 * @return a scope annotation or null.
	 */
	public Annotation scope() {
		return scope;
	}

	public int size() {
		return annotations.size();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AnnotationSet [annotations=");
		builder.append(annotations);
		builder.append("]");
		return builder.toString();
	}
}
