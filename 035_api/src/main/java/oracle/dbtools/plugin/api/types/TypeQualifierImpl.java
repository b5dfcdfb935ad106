package oracle.dbtools.plugin.api.types;

import jakarta.inject.Named;

import java.lang.annotation.Annotation;
import java.util.Objects;

class TypeQualifierImpl<T> implements oracle.dbtools.plugin.api.types.TypeQualifier<T> {

	private final MatchingMode matchingMode;
	private final Class<T> type;

	/**
	 * May be null
	 */
	private final String name;

	private final transient int hashCode;
	private final transient TypeQualifier<?> normalized;

	private TypeQualifierImpl(Class<T> type, String name, MatchingMode matchingMode) {
		super();
		this.type = type;
		this.name = name;
		this.matchingMode = matchingMode;
		// All hashed fields are final, so the hash is computed once. equals compares it first as a
		// quick reject.
		this.hashCode = Objects.hash(matchingMode, name, type);
		Primitive primitive = Primitive.valueOf(this.type);
		// TBD: There is no generally type-safe way to represent the primitive's wrapper class since its methods
		// can return a primitive granted that primitives are boxed when returned.
		TypeQualifier<?> normalized = primitive.isPrimitive() ? withType(primitive.wrapperType()) : this;
		this.normalized = normalized;
	}

	@Override
	public String declaration() {
		StringBuilder b = new StringBuilder();
		b.append(TypeQualifier.class.getSimpleName());
		switch (this.matchingMode()) {
		case EXACT_TYPE:
			b.append(".type(");
			b.append(type().getCanonicalName());
			b.append(".class");
			b.append(")");
			break;
		case PROVIDER:
			// A null name prints as provides(...), matching what named(type, null) builds.
			if (this.name==null) {
				b.append(".provides(");
				b.append(type().getCanonicalName());
				b.append(".class");
				b.append(")");				
			} else {
 				b.append(".named(");
				b.append(type().getCanonicalName());
				b.append(".class");
				b.append(",");
				b.append("\"");
				b.append(this.name);
				b.append("\"");
				b.append(")");
			}
			break;
		case ANY_PROVIDER:
			b.append(".any(");
			b.append(type().getCanonicalName());
			b.append(".class");
			b.append(")");
			break;
		}
		return b.toString();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) // identity match
			return true;
		if (obj == null) // null is never equal to non-null
			return false;
		if (!(obj instanceof TypeQualifierImpl))
			return false;
		@SuppressWarnings("unchecked")
		TypeQualifierImpl<T> other = (TypeQualifierImpl<T>) obj;
		// Equal qualifiers always share the cached hash, so an unequal hash rules out equality
		// before the field comparisons.
		return hashCode == other.hashCode && matchingMode == other.matchingMode && Objects.equals(name, other.name)
				&& Objects.equals(type, other.type);
	}

	@Override
	public int hashCode() {
		return this.hashCode;
	}

	@Override
	public boolean isEmpty() {
		// Empty means unnamed, whatever the matching mode.
		return this.name == null;
	}

	/**
	 * {@inheritDoc} . A service is identified by the qualified type, which may be
	 * used as a provider of its compatible implementations. A service is not
	 * intended to generalize beyond the qualified type, regardless of naming,
	 * mocks, etc. A service may be a simple as a Java type.
	 * <p>
	 * A service is only considered to match another when the qualified types match.
	 * This does not take into account any qualifier differences in annotations beyond
	 * those contained within {@linkplain Named}.
	 * <p>
	 *
	 */
	@Override
	public boolean matches(TypeQualifier<?> other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// ANY_PROVIDER ignores the name and the other qualifier's mode, so any(Foo) matches
		// named(Foo,"x") and type(Foo). The reverse does not hold, because those modes fall
		// through to equals.
		if (this.matchingMode == MatchingMode.ANY_PROVIDER) {
			return Objects.equals(type(), other.type());
		}
		// based on prior test, matching modes are either equal to ANY_PROVIDER
		// (already tested) or are the same as other
		return equals(other);
	}

	@Override
	public boolean matches(TypeReflection<?> type) {
		switch (this.matchingMode) {
		case ANY_PROVIDER:
			for (TypeQualifier<?> service : type.provides()) {
				// Compares Class objects by identity against every provided service, whether it is
				// named or not.
				if (this.type == service.type()) {
					return true;
				}
			}
			return false;
		case PROVIDER:
			// Needs an equal qualifier in the provided set. The name must therefore match too:
			// provides(Foo) does not match a service named "x".
			return type.provides().contains(this);
		case EXACT_TYPE:
			return this.type == type.type();
		}
		// Reached only for a matching mode that the cases above do not list.
		return false;
	}

	@Override
	public MatchingMode matchingMode() {
		return this.matchingMode;
	}

	@Override
	public String name() {
		return this.name;
	}

	@Override
	public final TypeQualifier<?> normalize() {
		return this.normalized;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("(");
		switch (this.matchingMode()) {
		case EXACT_TYPE:
			b.append("type ");
			b.append(type().getCanonicalName());
			break;
		case PROVIDER:
			b.append("provides ");
			if (this.name != null) {
				b.append("@Named(");
				b.append(this.name);
				b.append(") ");
			}
			b.append(type().getCanonicalName());
			break;
		case ANY_PROVIDER:
			b.append("any ");
			b.append(type().getCanonicalName());
			break;
		}
		b.append(")");
		return b.toString();
	}

	@Override
	public Class<T> type() {
		return this.type;
	}

	@Override
	public <E> TypeQualifier<E> withType(Class<E> type) {
		return new TypeQualifierImpl<E>(type, this.name, this.matchingMode);
	}

	/**
	 * whereby any type provide an implementation of the given type
	 */
	static <T> TypeQualifier<T> any(Class<T> type) {
		return new TypeQualifierImpl<T>(type, null, MatchingMode.ANY_PROVIDER);
	}

	static <T> TypeQualifier<T> from(Class<T> type, Iterable<? extends Annotation> annotations) {
		for (Annotation annotation : annotations) {
			if (annotation instanceof Named) {
				return named(type, ((Named)annotation).value());
			}
		}
		return provides(type);
	}

	/**
	 * whereby the named type may be used by any other type
	 */
	static <T> TypeQualifier<T> named(Class<T> type, String name) {
		// Falling back to provides makes named(type, null) equal to provides(type).
		if (name == null) {
			return provides(type);
		}
		return new TypeQualifierImpl<T>(type, name, MatchingMode.PROVIDER);
	}

	/**
	 * whereby the type is used as a service provider to other types
	 */
	static <T> TypeQualifier<T> provides(Class<T> type) {
		return new TypeQualifierImpl<T>(type, null, MatchingMode.PROVIDER);
	}

	/**
	 * whereby only the type is used as a service
	 */
	static <T> TypeQualifier<T> type(Class<T> type) {
		return new TypeQualifierImpl<T>(type, null, MatchingMode.EXACT_TYPE);
	}

}
