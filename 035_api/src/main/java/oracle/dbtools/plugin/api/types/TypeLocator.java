package oracle.dbtools.plugin.api.types;

import java.util.Set;

/**
 * Finds the reflections of registered types.
 */
public interface TypeLocator {

	/**
	 * The reflection of a registered type.
	 *
	 * @throws IllegalArgumentException if the type is not registered
	 */
	<T> TypeReflection<T> forType(Class<T> type) throws IllegalArgumentException;

	/**
	 * Same as {@link #forType(Class)}.
	 */
	<T> TypeReflection<T> get(Class<T> type) throws IllegalArgumentException;

	/**
	 * The registered types matching the service, in priority order.
	 */
	<T> Set<TypeReflection<? extends T>> selectType(TypeQualifier<T> service);
}
