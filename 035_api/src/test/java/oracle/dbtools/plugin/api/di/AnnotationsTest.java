/*
 * Checks that annotation instances built at run time by Annotations behave like the instances the
 * JVM reads from declarations.
 */
package oracle.dbtools.plugin.api.di;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jakarta.inject.Named;

import org.junit.jupiter.api.Test;

import oracle.dbtools.plugin.api.security.annotations.Privilege;

class AnnotationsTest {

	/**
	 * This field exists only to carry the annotation that is read reflectively below, and its
	 * value is never used.
	 */
	@Named("conf-folder")
	private static final Object DECLARED = null;

	@Test
	void createdAnnotationsEqualDeclaredOnes() throws Exception {
		Named declared = AnnotationsTest.class.getDeclaredField("DECLARED").getAnnotation(Named.class);
		Named created = new Annotations().literal(Named.class, "conf-folder");

		// Equality is checked both ways and hashCode is compared too, because the Annotation
		// contract requires this before built and declared instances can be mixed.
		assertEquals(declared, created);
		assertEquals(created, declared);
		assertEquals(declared.hashCode(), created.hashCode());
		assertEquals(Named.class, created.annotationType());
	}

	@Test
	void unsetElementsTakeDefaultsAndRequiredOnesMustBeSet() {
		Annotations annotations = new Annotations();
		Privilege privilege = annotations.create(Privilege.class).property("name", "p").build();
		assertEquals("", privilege.realm());
		assertArrayEquals(new String[0], privilege.roles());

		// name has no default, so building without it fails at build time, while a value of the
		// wrong type fails at once in property.
		assertThrows(IllegalStateException.class, () -> annotations.create(Privilege.class).build());
		assertThrows(IllegalArgumentException.class, () -> annotations.create(Privilege.class).property("name", 1));
	}
}
