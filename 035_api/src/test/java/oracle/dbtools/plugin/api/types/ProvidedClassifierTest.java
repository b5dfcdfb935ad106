/*
 * Registers three annotated classes and checks which of them unnamed, named and any-name lookups
 * select.
 */
package oracle.dbtools.plugin.api.types;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.inject.Named;

import java.util.Set;

import org.junit.jupiter.api.Test;

import oracle.dbtools.plugin.api.di.annotations.Provides;

class ProvidedClassifierTest {

	interface Service {
	}

	interface Other {
	}

	/**
	 * Base is never registered, yet Plain still provides it, and Service through it, by way of its
	 * superclass chain.
	 */
	static class Base implements Service {
	}

	@Provides
	public static class Plain extends Base implements Other {
	}

	/**
	 * The listed value replaces the supertype walk, so Listed does not provide Service even though
	 * it implements it.
	 */
	@Provides(Other.class)
	public static class Listed implements Service, Other {
	}

	/**
	 * Provides NamedOne and Service, both under the name special.
	 */
	@Provides
	@Named("special")
	public static class NamedOne implements Service {
	}

	@Test
	void providesSelfAndSuperTypesOrExactlyTheListedOnes() {
		TypeReflections types = TypeReflections.builder().add(Plain.class, Listed.class, NamedOne.class).build();

		Set<TypeReflection<? extends Service>> services = types.selectType(TypeQualifier.provides(Service.class));
		assertEquals(1, services.size(), "only Plain provides the unnamed Service; Listed lists Other only");
		assertEquals(Plain.class, services.iterator().next().type());
		assertTrue(types.forType(Plain.class).provides().containsAll(Set.of(TypeQualifier.provides(Plain.class),
				TypeQualifier.provides(Base.class), TypeQualifier.provides(Other.class))));

		// Both Plain and Listed provide an unnamed Other.
		assertEquals(2, types.selectType(TypeQualifier.provides(Other.class)).size());
		assertEquals(NamedOne.class,
				types.selectType(TypeQualifier.named(Service.class, "special")).iterator().next().type());
		// These are Plain's unnamed Service and NamedOne's named Service.
		assertEquals(2, types.selectType(TypeQualifier.any(Service.class)).size(), "any ignores the name");
	}
}
