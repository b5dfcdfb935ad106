/*
 * Signals that a type or qualifier could not be resolved or instantiated, and keeps the
 * unavailable qualifier for callers to inspect. The static from factories build the message, and
 * the cause-taking variant reuses an existing exception for the same qualifier rather than nesting
 * it.
 */
package oracle.dbtools.plugin.api.types;

import java.util.Objects;

/**
 * A {@link RuntimeException} that indicates that a type and/or type qualifier is not available
 * in the current type scope.
 */
public class TypeDependencyNotAvailableException extends RuntimeException {
	
	/**
	 * The type qualifier that was not available. 
	 */
	private final TypeQualifier<?> qualifier;

	private static final long serialVersionUID = 1L;
	
	/**
	 * Does not capture a stack trace.
	 */
	@Override
	public Throwable fillInStackTrace() {
		// Returning this without calling the superclass skips stack capture, so no frames are
		// recorded here; a cause, if given, keeps its own trace.
		return this;
	}

	private TypeDependencyNotAvailableException(TypeQualifier<?> qualifier, String message) {
		super(message);
		this.qualifier = qualifier;
	}
	
	private TypeDependencyNotAvailableException(TypeQualifier<?> qualifier, String message, Throwable cause) {
		super(message, cause);
		this.qualifier = qualifier;
	}
	
	public  TypeQualifier<?> qualifier() {
		return qualifier;
	}
	
	static TypeDependencyNotAvailableException from(Class<?> type, Throwable cause) {
		return from(TypeQualifier.provides(type), cause);
	} 
	
	/**
	 * The cause is not attached here, and the recorded qualifier is the dependency's, not one
	 * derived from type.
	 */
	static TypeDependencyNotAvailableException from(Class<?> type, TypeDependency dependency, Throwable cause) {
		Objects.requireNonNull(type);
		Objects.requireNonNull(dependency);
		String message = "The type: " 
			+ type 
			+ " could not be instantiated due to missing dependency: " 
			+ dependency;
		return new TypeDependencyNotAvailableException(dependency.qualifier(), message); 
	}
	
	public static TypeDependencyNotAvailableException from(TypeQualifier<?> type) {
		Objects.requireNonNull(type);
		String message = "The service: "
			+ type 
			+ " is not available in the current scope";
		return new TypeDependencyNotAvailableException(type, message);
	}

	public static TypeDependencyNotAvailableException from(TypeQualifier<?> type, Throwable cause) {
		Objects.requireNonNull(type);
		Objects.requireNonNull(cause);
		// When cause is already this exception for an equal qualifier it is returned unchanged, so
		// wrapping at each level builds no chain; a different qualifier is still wrapped.
		TypeDependencyNotAvailableException existing = checkForWrapping(type, cause);
		if (existing != null) {
			return existing;
		}
		String message =
			  "The type: " 
			+ type 
			+ " could not be instantiated due to the following error: " 
			+ cause.getMessage();
		return new TypeDependencyNotAvailableException(type, message, cause); 
	}
	
	private static final TypeDependencyNotAvailableException checkForWrapping(TypeQualifier<?> service, Throwable cause) {
		if (cause instanceof TypeDependencyNotAvailableException ) {
			final TypeDependencyNotAvailableException existing = (TypeDependencyNotAvailableException) cause;
			if (service.equals(existing.qualifier)) {
				return existing;
			}
		}
		return null;
	}
}
