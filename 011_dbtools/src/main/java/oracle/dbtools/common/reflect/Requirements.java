/*
 * Checks before loading a class that the classes and public methods it depends on are present,
 * then creates it by reflection. A Builder collects the target, the required class names and the
 * methods, each tied to the class named just before it. available loads the classes without
 * initializing them and answers false on any lookup or linkage failure. instantiate then calls the
 * public constructor whose parameter types were given to dependencies.
 */
package oracle.dbtools.common.reflect;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * What a class needs to be loaded safely: the classes and methods it uses that may be missing
 * from some environments. The class is instantiated only when they are all present, so classes
 * tied to a particular container are never loaded on another.
 */
public final class Requirements {
	private final String target;
	private final Class<?>[] dependencies;
	private final List<String> classes;
	private final List<String[]> methods;

	/**
	 * The lists are copied, so builder calls after build do not change this instance.
	 */
	private Requirements(Builder b) {
		this.target = b.target;
		this.dependencies = b.dependencies;
		this.classes = new ArrayList<>(b.classes);
		this.methods = new ArrayList<>(b.methods);
	}

	/**
	 * @param className the class to instantiate
	 */
	public static Builder forClass(String className) {
		return new Builder(className);
	}

	public static final class Builder {
		private final String target;
		private Class<?>[] dependencies = new Class<?>[0];
		private final List<String> classes = new ArrayList<>();
		private final List<String[]> methods = new ArrayList<>();

		private Builder(String target) {
			this.target = target;
		}

		/**
		 * The parameter types of the constructor to instantiate the class with.
		 */
		public Builder dependencies(Class<?>... types) {
			// The array is cloned, so later changes to the caller's array do not alter the
			// constructor signature.
			this.dependencies = types.clone();
			return this;
		}

		/**
		 * A class that must be present.
		 */
		public Builder clazz(String className) {
			classes.add(className);
			return this;
		}

		/**
		 * A public method that the class named last must have.
		 *
		 * @param name           the method name
		 * @param parameterTypes the names of its parameter types
		 */
		public Builder method(String name, String... parameterTypes) {
			// A method belongs to the class named last, so clazz must be called before method.
			if (classes.isEmpty()) {
				throw new IllegalStateException("No class named for method: " + name);
			}
			// The method is stored as {owner, name, parameter types...}; for example, after
			// clazz("a.B"), method("m", "java.lang.String") stores {"a.B", "m",
			// "java.lang.String"}.
			String[] method = new String[parameterTypes.length + 2];
			method[0] = classes.get(classes.size() - 1);
			method[1] = name;
			System.arraycopy(parameterTypes, 0, method, 2, parameterTypes.length);
			methods.add(method);
			return this;
		}

		public Requirements build() {
			return new Requirements(this);
		}
	}

	/**
	 * @return whether the class, the required classes and the required methods are all present
	 */
	public boolean available() {
		// Required classes are checked first, then methods, then the target last. LinkageError is
		// caught as well, since loading the target fails that way when a class it refers to is
		// missing.
		try {
			for (String name : classes) {
				load(name);
			}
			for (String[] method : methods) {
				Class<?>[] types = new Class<?>[method.length - 2];
				for (int i = 2; i < method.length; i++) {
					types[i - 2] = load(method[i]);
				}
				// getMethod finds only public methods, inherited ones included, matching the
				// parameter types exactly.
				load(method[0]).getMethod(method[1], types);
			}
			load(target);
			return true;
		} catch (ClassNotFoundException | NoSuchMethodException | LinkageError e) {
			return false;
		}
	}

	/**
	 * @param arguments the constructor arguments, of the dependency types
	 * @return a new instance of the class
	 */
	public Object instantiate(Object... arguments) throws ReflectiveOperationException {
		// The arguments must match the dependency types in order; getConstructor finds only a
		// public constructor.
		Constructor<?> constructor = load(target).getConstructor(dependencies);
		return constructor.newInstance(arguments);
	}

	@Override
	public String toString() {
		return "Requirements [" + target + "]";
	}

	private static Class<?> load(String name) throws ClassNotFoundException {
		// Passing false keeps static initializers from running, so the check itself never executes
		// code of the checked classes.
		return Class.forName(name, false, Requirements.class.getClassLoader());
	}
}
