/*
 * Turns the annotations read from one class or field into the set of service qualifiers it is
 * registered under. provides resolves the element to a class, reads @Named and @Provides from the
 * same AnnotationSet, collects the provided classes in insertion order, and wraps each one with
 * the same name. The singleton keeps no state, so one instance serves every call.
 */
package oracle.dbtools.plugin.api.types;

import jakarta.inject.Named;

import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Works out the services that an annotated type, or static final field, provides.
 * <ul>
 * <li>{@code @Provides} with a value provides exactly the listed types.</li>
 * <li>{@code @Provides} without a value provides the element's type and every class and interface
 * it extends or implements, {@code Object} aside.</li>
 * <li>Without {@code @Provides}, the element provides its own type only.</li>
 * </ul>
 * When the element is also {@code @Named}, every provided service carries that name.
 */
public final class ProvidedClassifier {

	private static final ProvidedClassifier INSTANCE = new ProvidedClassifier();

	public static ProvidedClassifier instance() {
		return INSTANCE;
	}

	private ProvidedClassifier() {
	}

	/**
	 * The services provided by the element the annotations were read from. Empty when that element
	 * is neither a type nor a field.
	 */
	public Set<TypeQualifier<?>> provides(AnnotationSet annotations) {
		// A field contributes its declared type, so a static final field typed as an interface
		// provides that interface, not the class of the value it holds.
		Class<?> type = elementType(annotations.element());
		if (type == null) {
			return Collections.emptySet();
		}
		Named named = annotations.getAnnotation(Named.class);
		String name = named == null ? null : named.value();

		// Insertion order is kept, so the element's own type comes first, and a class listed twice
		// in @Provides collapses to one entry.
		Set<Class<?>> types = new LinkedHashSet<>();
		Provides provides = annotations.getAnnotation(Provides.class);
		if (provides == null) {
			types.add(type);
		} else if (provides.value().length == 0) {
			addWithSuperTypes(types, type);
		} else {
			Collections.addAll(types, provides.value());
		}

		Set<TypeQualifier<?>> qualifiers = new LinkedHashSet<>();
		for (Class<?> provided : types) {
			// A null name gives an unnamed qualifier, so an element without @Named matches plain
			// provider lookups.
			qualifiers.add(TypeQualifier.named(provided, name));
		}
		return Collections.unmodifiableSet(qualifiers);
	}

	private static Class<?> elementType(AnnotatedElement element) {
		if (element instanceof Class) {
			return (Class<?>) element;
		} else if (element instanceof Field) {
			return ((Field) element).getType();
		}
		return null;
	}

	private static void addWithSuperTypes(Set<Class<?>> types, Class<?> type) {
		// The walk is depth first: the class, then its superclass chain, then its interfaces.
		// Returning when add fails stops an interface reached by two paths from being walked
		// twice, and the null superclass of an interface ends that branch. Example: Plain extends
		// Base implements Other, and Base implements Service, gives Plain, Base, Service, Other.
		if (type == null || type == Object.class || !types.add(type)) {
			return;
		}
		addWithSuperTypes(types, type.getSuperclass());
		for (Class<?> implemented : type.getInterfaces()) {
			addWithSuperTypes(types, implemented);
		}
	}
}
