/*
 * Builds a registry from implementation classes to the service types they provide, then hands out
 * those shared instances by type and optional string properties. Classes come either from every
 * META-INF/oracle.dbtools.common.services resource visible to a class loader (one class name per
 * line) or from an explicit fixture list; prepare creates one instance per class and files it
 * under each type it provides. INSTANCES and SERVICES are static state shared by all calls, so
 * setup must run before acquire, and teardown empties both.
 */
package oracle.dbtools.common.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.logging.LogPipe;
import oracle.dbtools.common.service.model.Property;
import oracle.dbtools.common.service.model.Service;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Log;

public abstract class ServiceLocator {

	public static final String SERVICE_PATH = "META-INF/oracle.dbtools.common.services";

	private ServiceLocator() {
	}

	/**
	 * Passing the empty NO_PROPERTIES array selects the String... overload, which turns it into an
	 * empty property map.
	 */
	public static <T> T acquire(Class<T> service) {
		return acquire(service, NO_PROPERTIES);
	}

	public static <T> T acquire(Class<T> service, Map<String, String> properties) {
		Iterable<T> providers = acquireAll(service, properties);

		if (Iterables.empty().equals(providers)) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.0", "No provider found for: {0}", service.getName()), null);
		}

		// Returns the first provider the iterable yields, or null if it yields none.
		return first(providers);
	}

	public static <T> T acquire(Class<T> service, String... propertyPairs) {
		Map<String, String> properties = toMap(propertyPairs);
		return acquire(service, properties);
	}

	/**
	 * With no Providers registered for the type this returns an empty list; otherwise filtering by
	 * properties is left to Providers.match.
	 */
	public static <T> Iterable<T> acquireAll(Class<T> service, Map<String, String> properties) {
		Providers p = SERVICES.get(service);

		if (p == null) {
			return Collections.emptyList();
		}

		return p.match(service, properties);
	}

	@SuppressWarnings("unchecked")
	public static <T> Iterable<T> acquireAll(Class<T> service, String... propertyPairs) {
		Map<String, String> properties = toMap(propertyPairs);

		return acquireAll(service, properties);
	}

	public static <T> void release(T... services) {
		// NoOp
	}

	/**
	 * Fixture classes skip the constructor check done for resource-listed classes, so a class
	 * without a no-arg constructor fails later in instantiate.
	 */
	public static void setup(Class<?>... fixtureClasses) {
		setup(Iterables.iterable(fixtureClasses));
	}

	public static void setup(Iterable<Class<?>> fixtureClasses) {
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		for (Class<?> fixture : fixtureClasses) {
			classes.add(fixture);
		}
		prepare(classes);
	}

	/**
	 * Only this overload is synchronized. It throws if no service at all is registered afterwards,
	 * including services left from earlier setup calls.
	 */
	public static synchronized void setup(ClassLoader scope) throws IOException {
		Set<Class<?>> services = new LinkedHashSet<Class<?>>();
		Enumeration<URL> resources = scope.getResources(SERVICE_PATH);
		while (resources.hasMoreElements()) {
			URL resource = resources.nextElement();
			services.addAll(load(scope, resource));
		}
		prepare(services);

		if (SERVICES.isEmpty()) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.2", "There are no services defined"));
		}
	}

	/**
	 * Each Providers is torn down before the maps are cleared; until setup runs again, acquire
	 * finds no providers.
	 */
	public static void teardown() {

		for (Providers p : SERVICES.values()) {
			p.teardown();
		}
		SERVICES.clear();
		INSTANCES.clear();
	}

	static Map<String, String> properties(Class<?> clazz) {
		Service serviceDef = __Reflections.getAnnotation(clazz, Service.class);

		Property[] props = null;
		if (serviceDef != null) {
			props = serviceDef.properties();
		}

		return properties(props);
	}

	/**
	 * A null array yields an empty map; if two properties share a name, the later value wins.
	 */
	static Map<String, String> properties(Property[] props) {
		Map<String, String> properties = new HashMap<String, String>();
		if (props != null) {
			for (Property p : props) {
				properties.put(p.name(), p.value());
			}
		}
		return properties;
	}

	/**
	 * The immediate flag each Provider carries is set in prepare: true when there is no Service
	 * annotation, otherwise taken from the annotation.
	 */
	public static void activateImmediates() {
		for (Providers p : SERVICES.values()) {
			p.activateImmediates();
		}
	}

	private static <T> T first(Iterable<T> values) {
		Iterator<T> iter = values.iterator();
		if (iter.hasNext()) {
			return iter.next();
		}
		return null;
	}

	private static Object instantiate(Class<?> clazz) {
		String serviceName = clazz.getName();
		LOG.finest("Loading: " + serviceName);
		try {
			Object service = clazz.getDeclaredConstructor().newInstance();

			return service;
		} catch (InstantiationException e) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.4", "Error instantiating: {0}", serviceName), e);
		} catch (IllegalAccessException e) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.5", "Could not access: {0}", serviceName), e);
		} catch (IllegalArgumentException e) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.4", "Error instantiating: {0}", serviceName), e);
		} catch (InvocationTargetException e) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.4", "Error instantiating: {0}", serviceName), e);
		} catch (NoSuchMethodException e) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.4", "Error instantiating: {0}", serviceName), e);
		} catch (SecurityException e) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.4", "Error instantiating: {0}", serviceName), e);
		}
	}

	private static Class<?> load(ClassLoader scope, String serviceName) {
		try {
			Class<?> clazz = scope.loadClass(serviceName);
			return clazz;
		} catch (ClassNotFoundException e) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.6", "Could not locate: {0}", serviceName), e);
		}
	}

	/**
	 * Each line of the resource must be a fully qualified class name; a name the loader cannot
	 * find throws, while a class without a public no-arg constructor is dropped.
	 */
	private static Set<Class<?>> load(ClassLoader scope, URL resource) throws IOException {
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(resource.openStream(), "UTF-8"))) {
			String service = r.readLine();
			while (service != null) {
				Class<?> type = load(scope, service);

				if (hasDefaultConstructor(type)) {
					classes.add(type);
				}

				service = r.readLine();
			}
			return classes;
		}
	}

	/**
	 * getConstructor finds only public constructors, so a non-public no-arg constructor counts as
	 * absent and is logged at finest level.
	 */
	private static boolean hasDefaultConstructor(Class<?> type) {
		try {
			type.getConstructor();
			return true;
		} catch (NoSuchMethodException e) {
			LOG.finest(e);
		}
		return false;
	}

	/**
	 * INSTANCES keeps a class from being instantiated twice across setup calls, so one instance is
	 * shared by every service type it provides.
	 */
	private static void prepare(Class<?> clazz) {
		Object exists = INSTANCES.get(clazz);
		if (exists == null) {
			Service serviceDef = clazz.getAnnotation(Service.class);
			// provides is resolved before instantiate, so a class without a Service annotation
			// throws here before any instance is created.
			Class<?>[] provides = provides(clazz);

			boolean immediate = false;

			if (serviceDef == null) {
				immediate = true;
			} else {
				immediate = serviceDef.immediate();
			}

			Map<String, String> properties = properties(clazz);

			Object service = instantiate(clazz);
			INSTANCES.put(clazz, service);

			Provider provider = new Provider(service, immediate, new ServiceProperties(properties));

			for (Class<?> s : provides) {
				Providers p = SERVICES.get(s);

				if (p == null) {
					p = new Providers(s);
					SERVICES.put(s, p);
				}

				p.add(provider);
			}
		}
	}

	private static void prepare(Set<Class<?>> services) {
		for (Class<?> service : services) {
			// LogPipe is excluded even when it is listed in a services resource or passed as a
			// fixture.
			if (service != LogPipe.class) {
				prepare(service);
			}
		}
	}

	/**
	 * Falls back in order: the annotation's provides list, then the interfaces the class itself
	 * declares (not inherited ones), then the class itself. For example, a class implementing A
	 * and B with an empty provides list is registered under both A and B.
	 */
	private static Class<?>[] provides(Class<?> clazz) {

		String serviceName = clazz.getName();

		Class<?>[] provides = null;
		Service serviceDef = clazz.getAnnotation(Service.class);

		if (serviceDef == null) {
			throw new ServiceLocatorException(new TranslatableMessage(CommonMessages.class, "ServiceLocator.7", "Could not find service annotation for: {0}", serviceName), null);
		} else {
			provides = serviceDef.provides();
		}

		if (provides == null || provides.length == 0) {
			provides = clazz.getInterfaces();
		}

		if (provides == null || provides.length == 0) {
			provides = new Class<?>[] { clazz };
		}

		return provides;
	}

	/**
	 * Arguments alternate key and value, so ("a","1","b","2") gives {a=1, b=2}. An odd count makes
	 * the final ++i index past the end and throws ArrayIndexOutOfBoundsException, and a repeated
	 * key keeps its last value.
	 */
	private static Map<String, String> toMap(String... propertyPairs) {
		Map<String, String> properties = new HashMap<String, String>();

		for (int i = 0; i < propertyPairs.length; i++) {
			String key = propertyPairs[i];
			String value = propertyPairs[++i];
			properties.put(key, value);
		}

		return properties;
	}

	/**
	 * Keyed by implementation class, where SERVICES is keyed by each provided type.
	 */
	private static final WeakHashMap<Class<?>, Object> INSTANCES = new WeakHashMap<Class<?>, Object>();

	private static final String[] NO_PROPERTIES = {};

	private static final Map<Class<?>, Providers> SERVICES = new HashMap<Class<?>, Providers>();

	private static final Log LOG = Log.get(ServiceLocator.class);
}
