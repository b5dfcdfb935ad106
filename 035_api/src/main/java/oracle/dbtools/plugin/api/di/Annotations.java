/*
 * Builds annotation instances at run time as JDK dynamic proxies. create checks that the type is
 * an annotation and returns a Builder. property validates each value against the element's return
 * type. build fills unset elements from their declared defaults and hands the resulting map to a
 * Handler. The Handler answers equals, hashCode, toString and annotationType itself and serves
 * every other method from the map, copying arrays on the way out. literal is the short path for
 * annotations with a single value element.
 */
package oracle.dbtools.plugin.api.di;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Creates annotation instances at run time, for example to build a {@code @Named} qualifier or
 * a privilege that is not declared in code. The instances behave as declared annotations do:
 * {@code equals}, {@code hashCode} and {@code toString} follow {@link Annotation}, so they equal
 * a declared annotation of the same type and element values.
 */
@Provides
@ApplicationScoped
public final class Annotations {

	/**
	 * Collects the element values of an annotation to create. Elements that are not set take their
	 * declared default.
	 */
	public static final class Builder<A extends Annotation> {
		private final Class<A> type;
		/**
		 * Holds only the values set explicitly, keyed by element name; a second call for the same
		 * name replaces the first.
		 */
		private final Map<String, Object> properties = new LinkedHashMap<>();

		private Builder(Class<A> type) {
			this.type = type;
		}

		/**
		 * Sets an element's value.
		 *
		 * @throws IllegalArgumentException if the annotation type has no such element, or the
		 *                                  value does not suit its type
		 */
		public Builder<A> property(String name, Object value) {
			// getDeclaredMethod with no parameter types finds only the element itself; an unknown
			// name throws here, before any value is stored.
			Method element = element(type, name);
			// Primitive element types are compared through their wrappers, so an int element
			// accepts an Integer; null is never accepted as an element value.
			if (value == null || !wrapper(element.getReturnType()).isInstance(value)) {
				throw new IllegalArgumentException("Value " + value + " does not suit " + type.getName() + "." + name + "()");
			}
			properties.put(name, value);
			return this;
		}

		/**
		 * The annotation.
		 *
		 * @throws IllegalStateException if an element without a default was not set
		 */
		public A build() {
			Map<String, Object> values = new LinkedHashMap<>();
			// getDeclaredMethods has no set order, so the order of elements in toString can vary
			// between runs; equals and hashCode do not depend on it.
			for (Method element : type.getDeclaredMethods()) {
				if (element.isSynthetic() || element.getParameterCount() != 0) {
					continue;
				}
				// An explicit value wins over the default; an element with neither stops the build
				// with IllegalStateException.
				Object value = properties.containsKey(element.getName()) ? properties.get(element.getName()) : element.getDefaultValue();
				if (value == null) {
					throw new IllegalStateException("No value for " + type.getName() + "." + element.getName() + "()");
				}
				values.put(element.getName(), value);
			}
			// The proxy is defined in the annotation type's own class loader, so the proxy class
			// can see that interface.
			Object proxy = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new Handler(type, values));
			return type.cast(proxy);
		}
	}

	/**
	 * Starts an annotation of the given type.
	 */
	public <A extends Annotation> Builder<A> create(Class<A> type) {
		// A plain interface or class is refused here, before any Builder exists.
		if (!type.isAnnotation()) {
			throw new IllegalArgumentException(type.getName() + " is not an annotation type");
		}
		return new Builder<>(type);
	}

	/**
	 * An annotation of the given type whose {@code value} element is the given value, and whose
	 * other elements take their defaults.
	 */
	public <A extends Annotation> A literal(Class<A> type, Object value) {
		// property throws IllegalArgumentException when the type has no value element or the value
		// does not suit it.
		return create(type).property("value", value).build();
	}

	private static Method element(Class<?> type, String name) {
		try {
			return type.getDeclaredMethod(name);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(type.getName() + " has no element " + name, e);
		}
	}

	private static Class<?> wrapper(Class<?> type) {
		if (!type.isPrimitive()) {
			return type;
		}
		// A new one-element primitive array holds the type's default value, and reading it back
		// boxes it, so int yields Integer.class without a lookup table.
		return Array.get(Array.newInstance(type, 1), 0).getClass();
	}

	private static final class Handler implements InvocationHandler {
		private final Class<? extends Annotation> type;
		private final Map<String, Object> values;

		Handler(Class<? extends Annotation> type, Map<String, Object> values) {
			this.type = type;
			this.values = values;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String name = method.getName();
			if ("equals".equals(name) && method.getParameterCount() == 1) {
				return isEqual(args[0]);
			} else if ("hashCode".equals(name) && method.getParameterCount() == 0) {
				return hash();
			} else if ("toString".equals(name) && method.getParameterCount() == 0) {
				return text();
			} else if ("annotationType".equals(name) && method.getParameterCount() == 0) {
				return type;
			}
			// Arrays are copied on every read, so a caller that changes the returned array cannot
			// change this annotation.
			return copy(values.get(name));
		}

		private boolean isEqual(Object other) throws IllegalAccessException {
			// Any instance of the type can match, declared annotations included, because the other
			// side's elements are read reflectively.
			if (!type.isInstance(other)) {
				return false;
			}
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				Object otherValue;
				try {
					Method element = type.getDeclaredMethod(entry.getKey());
					// setAccessible lets the element be read when the annotation type is not
					// public.
					element.setAccessible(true);
					otherValue = element.invoke(other);
				} catch (NoSuchMethodException | InvocationTargetException e) {
					return false;
				}
				// deepEquals compares array-valued elements by content.
				if (!Objects.deepEquals(entry.getValue(), otherValue)) {
					return false;
				}
			}
			return true;
		}

		// As Annotation.hashCode specifies: the sum over the elements of
		// (127 * name.hashCode()) ^ value's hash code.
		private int hash() {
			int hash = 0;
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				hash += (127 * entry.getKey().hashCode()) ^ valueHash(entry.getValue());
			}
			return hash;
		}

		private static int valueHash(Object value) {
			if (value.getClass().isArray()) {
				Object[] wrapped = { value };
				// deepHashCode of a one-element array is 31 plus the element's hash, so
				// subtracting 31 leaves the array's content hash: for int[]{1}, 63 - 31 = 32.
				return Arrays.deepHashCode(wrapped) - 31;
			}
			return value.hashCode();
		}

		private String text() {
			StringBuilder b = new StringBuilder();
			b.append('@').append(type.getName()).append('(');
			boolean first = true;
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				if (!first) {
					b.append(", ");
				}
				first = false;
				b.append(entry.getKey()).append('=');
				Object value = entry.getValue();
				// Wrapping the array lets deepToString print primitive and nested arrays alike;
				// the regex then strips the wrapper's outer brackets, so int[]{1, 2} prints as [1,
				// 2].
				b.append(value.getClass().isArray() ? Arrays.deepToString(new Object[] { value }).replaceAll("^\\[|\\]$", "") : value);
			}
			return b.append(')').toString();
		}

		private static Object copy(Object value) {
			if (value != null && value.getClass().isArray()) {
				int length = Array.getLength(value);
				Object copy = Array.newInstance(value.getClass().getComponentType(), length);
				System.arraycopy(value, 0, copy, 0, length);
				return copy;
			}
			return value;
		}
	}
}
