/*
 * Builds templates from small annotated nested classes and checks what the resulting injectors
 * return. Each test isolates one rule: priority order, Iterable, Provider and @Optional
 * parameters, cycle detection and how a Provider breaks it, @Named selection, and singleton
 * sharing between a parent and a child scope. The injector helper creates a new Injectors,
 * template and injector on every call, so no instances carry over between tests.
 */
package oracle.dbtools.injector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.inject.Provider;
import jakarta.inject.Singleton;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.injector.impl.CyclicDependencyException;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.plugin.api.types.TypeReflections;

class InjectorTest {

	@Test
	void higherPriorityIsChosenAndIteratedFirst() {
		// Low is registered first, yet High, with priority 5 over 1, is returned by get() and
		// comes first in select().
		Injector injector = injector(Low.class, High.class);
		assertTrue(injector.get(Greeter.class) instanceof High);
		List<Class<?>> order = new ArrayList<>();
		for (Greeter greeter : injector.select(Greeter.class)) {
			order.add(greeter.getClass());
		}
		assertEquals(List.of(High.class, Low.class), order);
	}

	@Test
	void iterableProviderAndOptionalParameters() {
		Injector injector = injector(Low.class, High.class, Consumer.class);
		// Consumer receives both greeters, a Provider returning the same High instance as get(),
		// and null for Missing, which no class provides but which is marked @Optional.
		Consumer consumer = injector.get(Consumer.class);
		assertEquals(2, consumer.greeters.size());
		assertSame(injector.get(High.class), consumer.greeter.get());
		assertNull(consumer.missing);
		// A provider resolves only when asked: without a Greeter it is unsatisfied, not a failure.
		Consumer alone = injector(Consumer.class).get(Consumer.class);
		assertTrue(alone.greeters.isEmpty());
		assertThrows(RuntimeException.class, alone.greeter::get);
	}

	@Test
	void cyclesAreDetectedExceptThroughProviders() {
		// Chicken and Egg each need the other in their constructors, so neither can be created
		// first.
		Injectors injectors = new Injectors(getClass().getClassLoader());
		// A new template reports the cycle when it is built.
		assertThrows(CyclicDependencyException.class, () -> injectors.template(types(Chicken.class, Egg.class)).build());
		// A template modified from another one finds it when the type is created.
		InjectorTemplate base = injectors.template(types()).build();
		Injector injector = injectors.injector(base.modify().types(types(Chicken.class, Egg.class)).build()).build();
		CyclicDependencyException cycle = assertThrows(CyclicDependencyException.class, () -> injector.get(Chicken.class));
		// The first reported cycle lists the classes along it, starting and ending at Chicken.
		assertEquals(List.of(Chicken.class, Egg.class, Chicken.class), cycle.cycles().get(0));
		// Through a Provider the cycle is broken.
		Injector lazy = injector(Hen.class, LaidEgg.class);
		// Hen takes only a Provider, so Hen can exist before LaidEgg; each class gets one
		// instance, shared by get(), the constructor argument and the Provider.
		assertSame(lazy.get(Hen.class), lazy.get(LaidEgg.class).hen);
		assertSame(lazy.get(LaidEgg.class), lazy.get(Hen.class).egg.get());
	}

	@Test
	void namedQualifiersSelectTheirProvider() {
		Injector injector = injector(English.class, French.class, Polyglot.class);
		// English and French both provide Greeter under different names: the fr qualifier selects
		// French, and Polyglot's @Named("fr") parameter receives it, while the unqualified Greeter
		// has no provider.
		assertTrue(injector.select(TypeQualifier.named(Greeter.class, "fr")).get() instanceof French);
		assertEquals("bonjour", injector.get(Polyglot.class).greeter.greet());
		assertTrue(injector.select(Greeter.class).isUnsatisfied());
	}

	@Test
	void singletonsAreCreatedInTheParentOthersInEachScope() {
		Injectors injectors = new Injectors(getClass().getClassLoader());
		InjectorTemplate template = injectors.template(types(Shared.class, Low.class))
				.singletonAnnotation(Singleton.class, true).build();
		Injector parent = injectors.injector(template).name("parent").build();
		Injector child = injectors.injector(template).name("child").parent(parent).build();
		assertSame(parent.get(Shared.class), child.get(Shared.class));
		assertNotSame(parent.get(Low.class), child.get(Low.class));
		// Closing the child leaves Shared open, because the parent owns that instance.
		child.close();
		assertTrue(parent.get(Shared.class).open);
	}

	private static Injector injector(Class<?>... types) {
		Injectors injectors = new Injectors(InjectorTest.class.getClassLoader());
		return injectors.injector(injectors.template(types(types)).build()).name("test").build();
	}

	private static TypeReflections types(Class<?>... types) {
		// Collects the classes into the TypeReflections that a template is built from.
		return TypeReflections.builder().add(types).build();
	}

	public interface Greeter {
		String greet();
	}

	@Provides
	@Priority(1)
	public static class Low implements Greeter {
		@Override
		public String greet() {
			return "hi";
		}
	}

	@Provides
	@Priority(5)
	public static class High implements Greeter {
		@Override
		public String greet() {
			return "hello";
		}
	}

	@Provides
	@Named("en")
	public static class English implements Greeter {
		@Override
		public String greet() {
			return "hello";
		}
	}

	@Provides
	@Named("fr")
	public static class French implements Greeter {
		@Override
		public String greet() {
			return "bonjour";
		}
	}

	@Provides
	public static class Polyglot {
		final Greeter greeter;

		@Inject
		public Polyglot(@Named("fr") Greeter greeter) {
			this.greeter = greeter;
		}
	}

	public interface Missing {
	}

	@Provides
	public static class Consumer {
		final List<Greeter> greeters = new ArrayList<>();
		final Provider<Greeter> greeter;
		final Missing missing;

		@Inject
		public Consumer(Iterable<Greeter> greeters, Provider<Greeter> greeter, @Optional Missing missing) {
			greeters.forEach(this.greeters::add);
			this.greeter = greeter;
			this.missing = missing;
		}
	}

	@Provides
	public static class Chicken {
		@Inject
		public Chicken(Egg egg) {
		}
	}

	@Provides
	public static class Egg {
		@Inject
		public Egg(Chicken chicken) {
		}
	}

	@Provides
	public static class Hen {
		/**
		 * Holding a Provider instead of a LaidEgg is what lets Hen be created before LaidEgg.
		 */
		final Provider<LaidEgg> egg;

		@Inject
		public Hen(Provider<LaidEgg> egg) {
			this.egg = egg;
		}
	}

	@Provides
	public static class LaidEgg {
		final Hen hen;

		@Inject
		public LaidEgg(Hen hen) {
			this.hen = hen;
		}
	}

	@Provides
	@Singleton
	public static class Shared implements AutoCloseable {
		/**
		 * close() sets this to false, letting the test see whether closing the child closed
		 * Shared.
		 */
		boolean open = true;

		@Override
		public void close() {
			open = false;
		}
	}
}
