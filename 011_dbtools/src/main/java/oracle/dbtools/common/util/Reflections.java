/*
 * Reflection helpers that turn checked reflection failures into IllegalStateException, except
 * field, which keeps NoSuchFieldException. Field lookups walk the superclass chain so that
 * inherited private fields are found.
 */
package oracle.dbtools.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflection helpers.
 */
public final class Reflections {
	private Reflections() {
	}

	/**
	 * @return the class of the name, loaded by the context class loader
	 * @throws IllegalStateException if there is no such class
	 */
	public static Class<?> clazz(String name) {
		try {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			// Falls back to this class's own loader when the thread has no context loader; the
			// class is initialized as it is loaded.
			return Class.forName(name, true, loader == null ? Reflections.class.getClassLoader() : loader);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the field of the name declared by the type or one of its super classes
	 * @throws NoSuchFieldException if there is none
	 */
	public static Field field(Class<?> type, String name) throws NoSuchFieldException {
		for (Class<?> t = type; t != null; t = t.getSuperclass()) {
			try {
				// getDeclaredField sees only one class, so each superclass is tried in turn,
				// nearest first; a field hidden by a subclass field of the same name is never
				// reached.
				return t.getDeclaredField(name);
			} catch (NoSuchFieldException e) {
				// look in the super class
			}
		}
		// The message names the starting type, not the class where the search ended.
		throw new NoSuchFieldException(type.getName() + "." + name);
	}

	/**
	 * @return the fields declared by the type and its super classes, the type's first
	 */
	public static List<Field> fields(Class<?> type) {
		List<Field> fields = new ArrayList<>();
		// Stops before Object, and interfaces are never visited, so interface constants are not
		// included.
		for (Class<?> t = type; t != null && t != Object.class; t = t.getSuperclass()) {
			for (Field field : t.getDeclaredFields()) {
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * @return a new instance made by the type's constructor without arguments
	 * @throws IllegalStateException if it cannot be made
	 */
	public static <T> T newInstance(Class<T> type) {
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (InstantiationException | IllegalAccessException | NoSuchMethodException e) {
			throw new IllegalStateException(e);
		} catch (InvocationTargetException e) {
			// Unwraps the exception thrown by the constructor itself so that callers see its real
			// cause.
			throw new IllegalStateException(e.getCause());
		}
	}
}
