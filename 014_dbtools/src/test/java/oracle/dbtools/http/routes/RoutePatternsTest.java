/*
 * Exercises the shared RoutePatterns instance. It checks how parameters, optional and compound
 * parameters and wildcards match a path, and how two patterns matching the same path are ranked.
 * It also checks how a pattern set picks its target and how service patterns are joined to a base
 * path.
 */
package oracle.dbtools.http.routes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The route pattern rules: parameters, wildcards and which of two matching patterns is chosen.
 */
class RoutePatternsTest {

	private final RoutePatterns routes = RoutePatterns.getInstance();

	@Test
	void parametersMatchOneNonEmptySegment() {
		RoutePattern pattern = routes.routePattern("/items/:id");
		assertEquals("42", pattern.matches("/items/42").parameters().get("id"));
		// An empty segment or an extra segment fails the match and gives null rather than a match.
		assertNull(pattern.matches("/items/"));
		assertNull(pattern.matches("/items/42/parts"));
		assertNull(pattern.matches("/other/42"));
	}

	@Test
	void aParameterIsDecodedWhenAskedFor() {
		// The true argument asks for decoding: a%20b comes back as a b.
		assertEquals("a b", routes.routePattern("/items/:id").matches("/items/a%20b").parameters(true).get("id"));
	}

	@Test
	void optionalAndCompoundParameters() {
		RoutePattern optional = routes.routePattern("/items/:id?");
		// The optional parameter matches the empty segment and yields the empty string.
		assertEquals("", optional.matches("/items/").parameters().get("id"));
		RoutePattern compound = routes.routePattern("/emp/:dept,id");
		RoutePatternMatch match = compound.matches("/emp/10,7839");
		assertEquals("10", match.parameters().get("dept"));
		assertEquals("7839", match.parameters().get("id"));
		// A third comma separated value does not fit the two names, so there is no match.
		assertNull(compound.matches("/emp/10,7839,1"));
	}

	@Test
	void wildcardsMatchTheRestOfThePath() {
		RoutePattern eager = routes.routePattern("/docs/:path*");
		assertEquals("a/b/c.html", eager.matches("/docs/a/b/c.html").parameters().get("path"));
		// An eager parameter needs at least one character after the prefix.
		assertNull(eager.matches("/docs/"));
		RoutePattern glob = routes.routePattern("/files/*");
		RoutePatternMatch match = glob.matches("/files/x/y.txt");
		assertEquals("x/y.txt", match.parameters().get("*"));
		// A glob's match carries the rest of the path under * and the matched prefix under
		// $glob_prefix.
		assertEquals("/files/", match.parameters().get("$glob_prefix"));
		assertTrue(glob instanceof GlobPattern);
		assertTrue(routes.routePattern("*").matches("/anything/at/all") != null);
	}

	@Test
	void theMoreSpecificOfTwoMatchingPatternsComesFirst() {
		RoutePattern literal = routes.routePattern("/items/new");
		RoutePattern parameter = routes.routePattern("/items/:id");
		RoutePattern eager = routes.routePattern("/items/:rest*");
		RoutePattern glob = routes.routePattern("/items/*");
		// The ranking runs literal, parameter, eager parameter, glob; the lower one compares
		// first.
		assertTrue(literal.compareTo(parameter) < 0);
		assertTrue(parameter.compareTo(eager) < 0);
		assertTrue(eager.compareTo(glob) < 0);
		assertTrue(glob.compareTo(literal) > 0);

		RoutePatternSet<String> set = routes.patternSet(String.class)
				.add("/items/*", "glob")
				.add("/items/:id", "item")
				.add("/items/new", "form")
				.build();
		assertEquals("form", set.choose("/items/new").target());
		assertEquals("item", set.choose("/items/42").target());
		// Each path goes to the most specific pattern that matches: /items/new to the literal,
		// /items/42 to the parameter, and the two-segment rest only to the glob.
		assertEquals("glob", set.choose("/items/42/parts").target());
		assertNull(set.choose("/other"));
	}

	@Test
	void aPatternCannotBeMappedTwiceWithoutMultipleTargets() {
		RoutePatternSet.Builder<String> set = routes.patternSet(String.class).add("/a/:x", "one");
		// Adding the same pattern a second time throws.
		assertThrows(DuplicateRoutePatternException.class, () -> set.add("/a/:x", "two"));
	}

	@Test
	void servicePatternsAreRelativeToTheirBasePath() {
		// The base path and the relative pattern are joined with one leading slash; a brace
		// template becomes a URITemplatePattern.
		assertEquals("/hr/employees/:id", routes.servicePattern("/hr/", "employees/:id").toString());
		assertTrue(routes.servicePattern("hr/", "emp/{id}") instanceof URITemplatePattern);
		assertEquals("7", routes.servicePattern("hr/", "emp/{id}").matches("/hr/emp/7").parameters().get("id"));
	}
}
