/*
 * Checks scope chaining. A request scope extended from the app scope shadows the app's String
 * without changing it. It includes the app's Long only when acquireAll is passed true. It throws
 * for a type that neither scope has. The child scope is closed before its parent.
 */
package oracle.dbtools.common.di;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.types.TypeQualifier;

import org.junit.jupiter.api.Test;

class ServicesTest {

	@Test
	void childScopeSeesParentAndOwnInstancesAndMissingServicesFail() {
		Services app = Services.builder().set(String.class, "app").add(Long.class, 1L).build("app");
		Services request = app.extend().set(String.class, "request").build("request");

		assertEquals("request", request.acquire(String.class));
		assertEquals("app", app.acquire(String.class));
		assertEquals(List.of(1L), Iterables.asList(request.acquireAll(TypeQualifier.provides(Long.class), true)));
		assertEquals(List.of(), Iterables.asList(request.acquireAll(TypeQualifier.provides(Long.class), false)));
		assertThrows(MissingDependencyException.class, () -> request.acquire(Double.class));
		request.close();
		app.close();
	}
}
