package oracle.dbtools.plugin.api.types;

import java.lang.annotation.Annotation;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.plugin.api.di.InstanceLocator;

/**
 * Describes a type and its dependencies. This will generally be a bean-friendly type.
 * <p>
 */
public class TypeReflection<T> implements Comparable<TypeReflection<?>> {

	private final AnnotationSet annotations;
	private final List<TypeConstantField<?>> constantFields;
	private final TypeDependencies<T> dependencies;
	private final TypeInstantiator<T> instantiator;
	private final Set<TypeQualifier<?>> provides;

	private final int hashCode;

	/**
	 * Non-null list of constant fields of this type.
	 */
	TypeReflection(TypeDependencies<T> dependencies, TypeInstantiator<T> instantiator, Set<TypeQualifier<?>> provides,
			List<TypeConstantField<?>> constantFields, AnnotationSet annotations) {
		super();
		this.dependencies = dependencies;
		this.instantiator = instantiator;
		this.provides = provides;
		this.constantFields = constantFields;
		this.annotations = annotations;
		// Hash and equality cover dependencies, instantiator and provides only. Constant fields
		// and annotations do not affect them.
		this.hashCode = Objects.hash(dependencies, instantiator, provides);
	}

	@Override
	public int compareTo(TypeReflection<?> o) {
		String name = type().getName();
		String otherName = o == null ? null : o.type().getName();
		// Orders by binary class name, so a nested type sorts as Outer$Inner.
		return name.compareTo(otherName);
	}

	/**
	 * The constant field properties available to be injected when loading this type.
	 * These value may be static or a runtime singleton instance.
	 */
	public List<TypeConstantField<?>> constantFields() {
		return this.constantFields;
	}

	/**
	 * Dependencies of this type.
	 */
	public TypeDependencies<T> dependencies() {
		return this.dependencies;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof TypeReflection<?>)) {
			return false;
		}
		TypeReflection<?> other = (TypeReflection<?>) obj;
		return Objects.equals(this.dependencies, other.dependencies)
				&& Objects.equals(this.instantiator, other.instantiator)
				&& Objects.equals(this.provides, other.provides);
	}
	public <A extends Annotation> A getAnnotation(Class<A> annotationClass) {
		return annotations.getAnnotation(annotationClass);
	}

	@Override
	public int hashCode() {
		return this.hashCode;
	}

	/**
	 * Loads instances of {@link #type()}.
	 */
	public TypeInstantiator<T> instantiator() {
		return this.instantiator;
	}

	/**
	 * Whether the dependencies of this type describe a concrete, instantiable type.
	 */
	public boolean isConcrete() {
		return this.dependencies.isConcrete();
	}

	/**
	 * Service provided along with an optional qualifying name.
	 */
	public Set<TypeQualifier<?>> provides() {
		return this.provides;
	}

	public Annotation scope() {
		return annotations.scope();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TypeReflection [dependencies=");
		builder.append(this.dependencies);
		builder.append(", provides=");
		builder.append(this.provides);
		builder.append("]");
		return builder.toString();
	}

	public Class<T> type() {
		// The reported type comes from the dependencies, not from the instantiator.
		return this.dependencies.type();
	}

	public TypeProvider<T> using(InstanceLocator locator) {
		// A new provider is made on each call. Every get() calls load again, so any reuse of
		// instances is up to the instantiator.
		return new TypeInstanceProvider<T>(instantiator(), locator);
	}

	/**
	 * Replaces the instantiator for this instance.
	 */
	TypeReflection<T> useInstantiator(TypeInstantiator<T> instantiator) {
		// Returns a new reflection and leaves this one unchanged. The result is unequal to this
		// one when the instantiator differs.
		return new TypeReflection<T>(this.dependencies, instantiator, this.provides, this.constantFields,
				this.annotations);
	}

	private static final class TypeInstanceProvider<T> implements TypeProvider<T> {

		private final TypeInstantiator<T> instantiator;
		private final InstanceLocator locator;

		TypeInstanceProvider(TypeInstantiator<T> instantiator, InstanceLocator locator) {
			super();
			this.instantiator = instantiator;
			this.locator = locator;
		}

		@Override
		public boolean dependenciesSatisfied() {
			// For reflective instantiators this checks the type's dependencies. Others report
			// whatever their override says, true by default.
			return this.instantiator.dependenciesSatisfied(this.locator);
		}

		@Override
		public T get() {
			return this.instantiator.load(this.locator);
		}
	}

}
