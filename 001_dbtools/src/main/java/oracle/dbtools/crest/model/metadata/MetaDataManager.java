/*
 * Keeps class descriptions keyed by class. When a description is added, the method names in it are
 * turned into reflected public methods once. Lookups walk up the superclass chain, so a subclass
 * shares the description of its nearest described ancestor. Simple properties get a
 * SimpleTypeTranslator that converts between text and the setter's parameter type.
 */
package oracle.dbtools.crest.model.metadata;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.crest.model.metadata.ClassDescription.CollectionDescription;
import oracle.dbtools.crest.model.metadata.ClassDescription.PropertyDescription;
import oracle.dbtools.crest.util.propertymap.PropertyTranslator;

/**
 * Holds the class descriptions of the model metadata, with the methods their names stand for.
 */
public class MetaDataManager {

	private final Map<Class<?>, ClassDescription> descriptions = new HashMap<>();

	/**
	 * Adds the description of a class and finds its methods: a property's setter (set + name unless
	 * named) and getter (get or is + name unless named), whose type tells whether the property is
	 * simple (text, a number, a flag) or refers to another object; a collection's getter and the
	 * methods that make and add its items.
	 */
	public void addClassDescription(ClassDescription cd) {
		Class<?> c = cd.objectClass;
		for (PropertyDescription pd : cd.getPropertiesList()) {
			// The ROOT locale keeps capitalisation the same whatever the default locale is, so
			// "name" gives "Name". An empty property name throws here.
			String cap = pd.name.substring(0, 1).toUpperCase(Locale.ROOT) + pd.name.substring(1);
			pd.setter = method(c, pd.setterName != null ? pd.setterName : "set" + cap, 1); //$NON-NLS-1$
			pd.getter = method(c, pd.getterName != null ? pd.getterName : "get" + cap, 0); //$NON-NLS-1$
			// The is-prefix fallback applies only when no getter name was given, so a named getter
			// that is missing stays null.
			if (pd.getter == null && pd.getterName == null) {
				pd.getter = method(c, "is" + cap, 0); //$NON-NLS-1$
			}
			Class<?> type = pd.setter != null ? pd.setter.getParameterTypes()[0] : String.class;
			// Without a setter the type defaults to String. Object also counts as text, so
			// setValue(Object) gives stringClass true.
			pd.stringClass = type == String.class || type == Object.class;
			pd.simpleClass = type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class;
			pd.isBoolean = type == boolean.class || type == Boolean.class;
			if (pd.stringClass || pd.simpleClass) {
				pd.propertyTranslator = new SimpleTypeTranslator(type);
			}
		}
		for (CollectionDescription cold : cd.getCollectionsList()) {
			cold.getter = method(c, cold.getterName, 0);
			cold.createItem = method(c, cold.createItemName, 1);
			// The one-argument create method is kept only if it takes a String, the item's id;
			// otherwise the no-argument method is used, and that may also be null.
			if (cold.createItem == null || cold.createItem.getParameterTypes()[0] != String.class) {
				cold.createItem = method(c, cold.createItemName, 0);
			}
			cold.addItem = method(c, cold.addItemName, 1);
		}
		cd.afterInit = method(c, cd.afterInitName, 0);
		// A second description for the same class replaces the first.
		descriptions.put(c, cd);
	}

	/** The public method of the class with the name and number of parameters, or null. */
	private static Method method(Class<?> c, String name, int parameters) {
		if (name != null) {
			// Includes inherited public methods. Among overloads with the same parameter count,
			// the first one in the array wins, and getMethods returns them in no particular order.
			for (Method m : c.getMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == parameters) {
					return m;
				}
			}
		}
		return null;
	}

	/** The description of the class, or of its nearest superclass that has one; null if none has. */
	public ClassDescription getClassDescription(Class<?> c) {
		// Example: C extends B extends A, and only A is described; the loop checks C, then B, then
		// returns A's description. Interfaces are not searched.
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			ClassDescription cd = descriptions.get(k);
			if (cd != null) {
				return cd;
			}
		}
		return null;
	}

	/**
	 * Turns the text of a simple property (text, a number, a flag) into its value and back.
	 */
	static class SimpleTypeTranslator implements PropertyTranslator {

		private final Class<?> type;

		SimpleTypeTranslator(Class<?> type) {
			this.type = type;
		}

		public Object translateFromString(String value) {
			if (type == boolean.class || type == Boolean.class) {
				// Anything other than "true" in any letter case gives false, and null gives false
				// too.
				return Boolean.valueOf(value);
			} else if (type == int.class || type == Integer.class) {
				// The text is trimmed first, so " 42 " gives 42. Non-numeric text throws
				// NumberFormatException, and null throws a NullPointerException at trim.
				return Integer.valueOf(value.trim());
			} else if (type == short.class || type == Short.class) {
				return Short.valueOf(value.trim());
			} else if (type == long.class || type == Long.class) {
				return Long.valueOf(value.trim());
			}
			// Text, and any type not matched above, comes back as the string unchanged.
			return value;
		}

		public String translateToString(Object value) {
			// Null stays null rather than becoming the text "null".
			return value == null ? null : value.toString();
		}
	}

	/**
	 * Records that an object (a class or property description) depends on others.
	 */
	public static class ObjectDependence {
		public Object object;
		public List dependOn = new ArrayList();
	}
}
