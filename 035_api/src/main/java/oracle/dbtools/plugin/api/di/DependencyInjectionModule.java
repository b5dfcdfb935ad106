/*
 * Describes one module to dependency injection. dependencies() and types() declare what the module
 * needs and contributes. The two configure hooks let it add instances while scopes are assembled,
 * once for the application and once per request. Every method has an empty default, so a module
 * overrides only what it uses.
 */
package oracle.dbtools.plugin.api.di;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.plugin.api.types.TypeReflections;

/**
 * A module contributes a set of types to dependency injection, names the modules it needs to be
 * loaded first, and may add instances to the application scope and to each request scope.
 */
public interface DependencyInjectionModule {

	/**
	 * The dependencies of a module on the given modules.
	 */
	@SafeVarargs
	static ModuleDependencies requires(Class<? extends DependencyInjectionModule>... modules) {
		// Helper for implementing dependencies(), as in return requires(A.class, B.class).
		return ModuleDependencies.builder().add(modules).build();
	}

	/**
	 * The reflections of the given types.
	 */
	static TypeReflections types(Class<?>... types) {
		// Helper for implementing types(); each call builds a new TypeReflections.
		return TypeReflections.builder().add(types).build();
	}

	/**
	 * The modules that must be loaded before this one. None by default.
	 */
	default ModuleDependencies dependencies() {
		// Builds a fresh empty set on each call rather than sharing one.
		return ModuleDependencies.builder().build();
	}

	/**
	 * The types this module contributes. None by default.
	 */
	default TypeReflections types() {
		return TypeReflections.builder().build();
	}

	/**
	 * Called once while the application scope is assembled, after this module's types were added.
	 * Does nothing by default.
	 */
	default void configureApplicationScope(Services.Builder scope) {
	}

	/**
	 * Called for each request while its scope is assembled. Does nothing by default.
	 */
	default void configureRequestScope(HttpServletRequest request, Services.Builder scope) {
	}
}
