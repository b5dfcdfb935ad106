/*
 * Describes a wanted service and the services a type provides, and compares one with the other.
 * All the static factories delegate to TypeQualifierImpl. ProvidedClassifier builds a type's
 * qualifiers with named, and TypeLocator.selectType takes a qualifier to choose registered types.
 */
package oracle.dbtools.plugin.api.types;

import java.lang.annotation.Annotation;
import java.util.Arrays;

/**
 * Identifies a service: a type, an optional name (from {@code @Named}) and the way candidates are
 * matched against it.
 */
public interface TypeQualifier<T> {

	/**
	 * How a qualifier matches candidate types and qualifiers.
	 */
	enum MatchingMode {
		/**
		 * Matches only the exact type itself.
		 */
		EXACT_TYPE,
		/**
		 * Matches providers of the type with the same name (or no name).
		 */
		PROVIDER,
		/**
		 * Matches every provider of the type, whatever its name.
		 */
		ANY_PROVIDER
	}

	/**
	 * A qualifier matching every provider of the type, named or not.
	 */
	static <T> TypeQualifier<T> any(Class<T> type) {
		return TypeQualifierImpl.any(type);
	}

	/**
	 * The qualifier for a type bearing the given annotations: named when one is {@code @Named},
	 * else a plain provider qualifier.
	 */
	static <T> TypeQualifier<T> from(Class<T> type, Annotation... annotations) {
		// Arrays.asList views the varargs array, so a call with no annotations passes an empty
		// list.
		return TypeQualifierImpl.from(type, Arrays.asList(annotations));
	}

	/**
	 * Takes annotations that are already held in an Iterable instead of an array.
	 */
	static <T> TypeQualifier<T> from(Class<T> type, Iterable<? extends Annotation> annotations) {
		return TypeQualifierImpl.from(type, annotations);
	}

	/**
	 * A provider qualifier with a name; a null name gives {@link #provides(Class)}.
	 */
	static <T> TypeQualifier<T> named(Class<T> type, String name) {
		// ProvidedClassifier calls this for every provided class, passing null when the element
		// has no @Named.
		return TypeQualifierImpl.named(type, name);
	}

	/**
	 * A qualifier matching the unnamed providers of the type.
	 */
	static <T> TypeQualifier<T> provides(Class<T> type) {
		// The tests show that an unnamed qualifier does not select a provider carrying a name:
		// provides(Service.class) finds Plain but not NamedOne, which is named special.
		return TypeQualifierImpl.provides(type);
	}

	/**
	 * A qualifier matching the exact type only.
	 */
	static <T> TypeQualifier<T> type(Class<T> type) {
		return TypeQualifierImpl.type(type);
	}

	/**
	 * Java source text that creates this qualifier.
	 */
	String declaration();

	/**
	 * True when the qualifier has no name.
	 */
	boolean isEmpty();

	/**
	 * Whether this qualifier matches the other qualifier.
	 */
	boolean matches(TypeQualifier<?> other);

	/**
	 * Whether this qualifier matches the given type.
	 */
	boolean matches(TypeReflection<?> type);

	/**
	 * The mode is fixed when the qualifier is built, and withType carries it over to another type.
	 */
	MatchingMode matchingMode();

	/**
	 * The name, or null.
	 */
	String name();

	/**
	 * The same qualifier with a primitive type replaced by its wrapper type.
	 */
	TypeQualifier<?> normalize();

	/**
	 * For a primitive qualifier this stays the primitive class until normalize is called.
	 */
	Class<T> type();

	/**
	 * The same name and matching mode for another type.
	 */
	<E> TypeQualifier<E> withType(Class<E> type);
}
