package oracle.dbtools.plugin.api.types;

import jakarta.inject.Provider;

import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

import oracle.dbtools.plugin.api.di.annotations.Optional;

public class TypeDependency {
	
	public static TypeDependency from(Kind kind, TypeQualifier<?> service) {
		return new TypeDependency(kind, service);
	}

	static TypeDependency from(Parameter parameter) {
		final Class<?> parameterType = parameter.getType();
		Kind kind = Kind.REQUIRED;
		if (Iterable.class == parameterType) {
			kind = Kind.MULTIPLE;
		} else if (Provider.class == parameterType) {
			kind = Kind.PROVIDER;
		} else {
			kind = parameter.getAnnotation(Optional.class) == null ? Kind.REQUIRED : Kind.OPTIONAL;
		}
		final Type genericType = genericType(parameter);
		// For an Iterable or Provider parameter, the first type argument becomes the qualifier
		// type. For example, Iterable<Foo> resolves to Foo, while List<Foo> resolves to List.
		// That argument must be a plain class, since a wildcard or nested parameterized type
		// fails the cast.
		final Class<?> type = genericType == null || (Kind.MULTIPLE != kind && Kind.PROVIDER != kind)
				? parameterType : (Class<?>) genericType;
		final TypeQualifier<?> qualifier = TypeQualifier.from(type, parameter.getAnnotations());
		return new TypeDependency(kind, qualifier);
	}
	
	private static Type genericType(Parameter parameter) {
		final Type parameterType = parameter.getParameterizedType();
		if (parameterType != null && parameterType instanceof ParameterizedType) {
			final Type typeParameter = ((ParameterizedType) parameterType).getActualTypeArguments()[0];
			return typeParameter;
		}
		return null;
	}
	
	private final transient int hashCode;
	private final Kind kind;
	private final TypeQualifier<?> qualifier;
	
	private TypeDependency(Kind kind, TypeQualifier<?> qualifier) {
		this.kind = kind;
		this.qualifier = qualifier;
		// Precomputed from the same two fields that equals compares.
		this.hashCode = Objects.hash(kind, qualifier);
	}
	
	public String description() {
		StringBuilder b = new StringBuilder();
		b.append(" requires ");
		TypeQualifier<?> constraint = qualifier();
		b.append(constraint);
		return b.toString();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TypeDependency)) {
			return false;
		}
		TypeDependency other = (TypeDependency) obj;
		return kind == other.kind && Objects.equals(qualifier, other.qualifier);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	public boolean isEmpty() {
		return qualifier.isEmpty();
	}
	
	/**
	 * Every kind except OPTIONAL counts as required here, including MULTIPLE. Kind.isOptional, by
	 * contrast, treats MULTIPLE as optional.
	 */
	public boolean isRequired() {
		return Kind.OPTIONAL != kind;
	}
	
	public Kind kind() {
		return kind;
	}
	
	public TypeQualifier<?> qualifier() {
		return qualifier;
	}

	/**
	 * Builds call text from the kind. MULTIPLE and PROVIDER give "select" and OPTIONAL gives
	 * "optional", both without an argument list. REQUIRED gives a name picked by primitive type
	 * followed by the declaration in parentheses. For example, an int gives "intValue(...)" and a
	 * reference type gives "required(...)".
	 */
	public String selector() {
		StringBuilder b = new StringBuilder();
		switch (kind()) {
			case MULTIPLE: case PROVIDER:
				b.append("select");
				break; 
			case OPTIONAL:
				b.append("optional");
				break;
			default:
				switch (Primitive.valueOf(type())) {
					case REFERENCE:
						b.append("required");
						break;
					case BOOLEAN:
						b.append("booleanValue");
						break;
					case BYTE:
						b.append("byteValue");
						break;
					case CHAR:
						b.append("charValue");
						break;
					case DOUBLE:
						b.append("doubleValue");
						break;
					case FLOAT:
						b.append("floatValue");
						break;
					case INT:
						b.append("intValue");
						break;
					case LONG:
						b.append("longValue");
						break;
					case SHORT:
						b.append("shortValue");
						break;
				}
				b.append("(");
				b.append(qualifier().declaration());
				b.append(")");
				break;
		}
		return b.toString();
	}
	
	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		TypeQualifier<?> qualifier = qualifier();
		if(!qualifier.isEmpty()) {
			b.append(qualifier);
			b.append(' ');
		}
		if (Kind.PROVIDER == kind()) {
			b.append("Provider<");
		} else if (Kind.MULTIPLE == kind()) {
			b.append("Iterable<");
		} else if (Kind.OPTIONAL == kind()) {
			b.append("@Optional ");
		}
		String name = qualifier().type().getCanonicalName();
		final Package thePackage = qualifier().type().getPackage();
		if (thePackage != null) {
			final String pkg = thePackage.getName();
			// Drops the package prefix, plus the dot, from the canonical name. For example
			// a.b.Outer.Inner prints as Outer.Inner. Types in the default package or in packages
			// starting with "java" keep their full name.
			if (!pkg.isEmpty() && !pkg.startsWith("java")) {
				name = name.substring(pkg.length() + 1);
			}
		}
		b.append(name);
		if (Kind.PROVIDER == kind() || Kind.MULTIPLE == kind()) {
			b.append(">");
		}
		return b.toString();
	}

	public Class<?> type() {
		return qualifier.type();
	}
	
	public static enum Kind {
		/**
		 * The dependency resolves to a provider of all instances that match the qualifier.
		 */
		MULTIPLE,
		/**
		 * A dependency that is optionally satisfiable; missing optional dependencies are resolved to null.
		 */
		OPTIONAL,
		/**
		 * The dependency is satisfied by a provider that resolves the requested type qualifier.
		 */
		PROVIDER,
		/**
		 * The dependency is mandatory; failure to resolve the dependency will result in a 
		 * "type dependency not available exception".
		 */
		REQUIRED;
		
		/**
		 * PROVIDER is not counted here even though it is never required to resolve in
		 * TypeDependencies.
		 */
		boolean isOptional() {
			return MULTIPLE == this || OPTIONAL == this;
		}
	}
}
