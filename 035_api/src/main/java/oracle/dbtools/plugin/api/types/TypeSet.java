package oracle.dbtools.plugin.api.types;

import java.util.Objects;
import java.util.Set;

/**
 * The {@code TypeSet} class holds a set of registered types together with a
 * set of types that are ignored.
 *
 */
class TypeSet {
	
    /**
     * A cached value of the instances hash code.
     */
	private final transient int hashCode;
    
    /**
     * The set of types that are ignored.
     */
	private final Set<Class<?>> ignored;
    
    /**
     * The set of types that have been registered.
     */
	private final Set<Class<?>> types = TypeReflections.identitySet();

	/**
	 * Create a builder that can be used to create a new instance based on this
	 * instance.
	 * <p>
	 * The builder copies the types of this instance and does not modify this
	 * instance. If the builder is not modified, building it returns this
	 * instance.
	 * 
	 * @return The {@code TypeSet.Builder} described.
	 */
	Builder modify() {
		// The existing instance is kept so that an unchanged builder can hand it back.
		return new Builder(this);
	}

	/**
	 * Get the types that have been registered for this instance.
	 * 
	 * @return The set of registered types.
	 */
	Set<Class<?>> types() {
		// This is the internal set, not a copy. Mutating it breaks the cached hash code and the
		// equality contract.
		return types;
	}

	/**
	 * Create a new, empty {@code TypeSet} builder.
	 * 
	 * @return {@code TypeSet.Builder} A builder that creates
	 *         {@code TypeSet} instances.
	 */
	static Builder builder() {
		// With no existing instance, build() always creates a new TypeSet, even when nothing was
		// added.
		return new Builder(null);
	}

	/**
	 * Create a new {@code TypeSet} instance with the provided values.
	 * <p>
	 * The provided types and ignored types are copied into new identity sets.
	 * 
	 * @param types The registered types for the instance, not <strong>null</strong>.
	 * @param ignored The set of ignored types, not <strong>null</strong>.
	 */
	private TypeSet(Set<Class<?>> types, Set<Class<?>> ignored) {
		// The types field is already initialised as an empty identity set at its declaration, so
		// it can be filled here directly.
		this.types.addAll(types);
		this.ignored = TypeReflections.identitySet();
		this.ignored.addAll(ignored);
		// The hash is computed once here. Set hash codes depend only on their elements, so hashing
		// the argument sets gives the same value as hashing the copies. The sets must not change
		// afterwards or this cached value goes stale.
		this.hashCode = Objects.hash(ignored, types);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (obj instanceof TypeSet == false)
			return false;
		TypeSet other = (TypeSet) obj;
		// The cached hash codes are compared first as a cheap rejection before the full set
		// comparisons.
		return (hashCode == other.hashCode) && Objects.equals(ignored, other.ignored)
				&& Objects.equals(types, other.types);
    }

	@Override
	public int hashCode() {
        return hashCode; 
    }

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("TypeSet [ignored=");
		builder.append(ignored);
		builder.append(", types=");
		builder.append(types);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Get the set of types that have been registered as being ignored.
	 * 
	 * @return The set of ignored types.
	 */
	Set<Class<?>> ignored() {
		// This is the internal set. Callers must not modify it, for the same reason as types().
		return ignored;
	}

	/**
	 * Determine if this type set does not include either any ignored or any included types.
	 *  
	 * @return {@code boolean} {@code true} when both sets are empty.
	 */
	boolean isEmpty() {
		return types.isEmpty() && ignored.isEmpty();
	}

	/**
	 * Determine if the provided type qualifier is ignored.
	 * 
	 * @param type 		not null
	 * @return {@code boolean} <strong>true</strong> if the qualifier does not
	 * require an exact type match and its type is in the ignored set.
	 */
	boolean isIgnored(TypeQualifier<?> type) {
		// Qualifiers that demand an exact type match are never treated as ignored, even when their
		// type is in the ignored set.
		return TypeQualifier.MatchingMode.EXACT_TYPE != type.matchingMode() && ignored.contains(type.type());
	}

	/**
	 * The {@code TypeSet.Builder} class is used to either create new
	 * {@code TypeSet} instances or derive them from existing instances. The
	 * result will be the existing instance of the {@code TypeSet} if the builder
	 * was not modified.
	 *
	 */
	static class Builder {

		/** The instance that was used to create this builder. */
		private final TypeSet existing;
		
		/** The set of ignored types. */
		private final Set<Class<?>> ignored;

		/**
		 * A flag indicating that this builder has been modified. When set, the
		 * {@code Builder.build()} method produces a new instance.
		 */
		private boolean modified;

		/** The set of registered types. */
		private final Set<Class<?>> types;

		/**
		 * Create a builder of {@code TypeSet} instances.
		 * 
		 * @param existing 		the instance whose types are copied, or null if the
		 * 							builder is to construct new instances.
		 */
		private Builder(TypeSet existing) {
			this.existing = existing;
			// Copies are taken so that changes made through the builder never alter the existing
			// instance.
			this.types = TypeReflections.identitySet();
			if(existing != null)
				types.addAll(existing.types);
			this.ignored = TypeReflections.identitySet();
			if(existing != null)
				ignored.addAll(existing.ignored);
			ignored.addAll(ignored);
		}

		/**
		 * Create a {@code TypeSet} from the contents of this builder.
		 * <p>
		 * If the builder was created from an existing instance and has not been
		 * modified, the existing instance is returned.
		 * 
		 * @return {@code TypeSet} The existing instance or a new instance of the
		 *         {@code TypeSet}; never {@code null}.
		 */
		TypeSet build() {
			// An unmodified builder made from an existing instance returns that same instance.
			// Changes made directly through ignored() do not set the flag, so in that case they
			// never reach the result.
			return (null != existing && false == modified) ? existing : new TypeSet(types, ignored); 
		}

		/**
		 * Remove all registered and ignored types from this builder.
		 * 
		 * @return {@code TypeSet.Builder} This builder.
		 */
		TypeSet.Builder clear() {
			 // The builder is only marked modified when something is actually removed. Clearing an
			 // empty builder that came from an existing instance still builds that same instance.
			 if (false == isEmpty()) {
	              types.clear();
	              ignored.clear();
	              modified();
			 }
			 return this;
		}

		/**
		 * Add the provided type to the set of ignored types.
		 * 
		 * @param type 		not {@code null}
		 * @return {@code TypeSet.Builder} This builder.
		 */
		TypeSet.Builder ignore(Class<?> type) {
			// Like add, this only marks the builder modified when the type was not already
			// ignored.
			if (ignored.add(type))
				modified();
			return this;
		}

		/**
		 * Get the set of ignored types used by this builder. Changing this set
		 * directly does not mark the builder as modified.
		 * 
		 * @return The set of ignored types.
		 */
		Set<Class<?>> ignored() {
			return ignored;
		}

		/**
		 * Determine if this builder does not include either any included or any ignored types.
		 * 
		 * @return {@code boolean} <strong>true</strong> when both sets are empty.
		 */
		boolean isEmpty() {
			return types.isEmpty() && ignored.isEmpty();
		}

		/**
		 * Add the type to the set of registered types.
		 * 
		 * @param type			Must not be {@code null}
		 * @return {@code boolean} True if the added type was not already
		 *         registered and the set of types was modified.
		 */
		boolean add(Class<?> type) {
			// Re-adding a type that is already registered leaves the builder unmodified. This
			// keeps build() returning the existing instance.
			if (types.add(type)) { 
				modified();
				return true;
			}
			return false;
		}

		/**
		 * Mark this builder as modified such that {@code build()} creates a new
		 * {@code TypeSet} instance.
		 */
		private void modified() {
			modified = true;
		}
	}

}
