/*
 * Writes an OpenAPI 3.0.0 document in YAML, served under /api, with one GET per given path, each
 * needing the basic scheme and running a query. It wraps that document in a pool's API spec and
 * loads it through ConfigMetadataLoader. The tests check which privilege mappings a request path
 * gets, and that a spec with extra extension properties still yields its service.
 */
package oracle.dbtools.url.mapping.metadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.ocs.configuration.ApiSpec;
import oracle.dbtools.ocs.configuration.OrdsConfigurationFactory;
import oracle.dbtools.ocs.configuration.PoolConfig;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.metadata.MetadataLoader.PrivilegeMapping;

/**
 * The services and privilege mappings that a pool's API specification gives, each operation
 * protected by basic authentication.
 */
class ConfigMetadataLoaderTest {

	@Test
	void theMostSpecificPatternsPrivilegeApplies() {
		// The expected pattern shows {id} turned into a wildcard under the /api server prefix. The
		// second lookup shows that the same single mapping is found when the path carries the
		// /metadata-catalog prefix.
		ConfigMetadataLoader loader = loader("", "/emp/{id}", "/emp");
		List<PrivilegeMapping> mappings = loader.getPrivilegeForPath("/api/emp/7");
		assertEquals(1, mappings.size());
		assertEquals("/api/emp/*", mappings.get(0).patterns().get(0));
		assertEquals(1, loader.getPrivilegeForPath("/metadata-catalog/api/emp/7").size());
	}

	@Test
	void aPatternThatOnlyStartsThePathDoesNotHideTheOneThatMapsIt() {
		// Both orders are tried, so the result cannot depend on which path the spec lists first.
		for (String[] paths : new String[][] {{"/emp/all", "/emp/{id}"}, {"/emp/{id}", "/emp/all"}}) {
			List<PrivilegeMapping> mappings = loader("", paths).getPrivilegeForPath("/api/emp/allen");
			assertTrue(mappings.stream().anyMatch(m -> m.patterns().get(0).equals("/api/emp/*")));
		}
	}

	@Test
	void aPathThatStartsWithAParameterIsProtected() {
		List<PrivilegeMapping> mappings = loader("", "/{id}").getPrivilegeForPath("/api/7");
		assertEquals(1, mappings.size());
		assertEquals("/api/*", mappings.get(0).patterns().get(0));
	}

	@Test
	void aSpecWhosePropertiesDoNotSayPublishedIsLoaded() {
		ConfigMetadataLoader loader = loader("x-dbtools-properties:\n  itemsPerPage: 10\n", "/emp");
		assertEquals(1, loader.getServices().size());
	}

	/**
	 * extensions is YAML inserted at top level, between info and servers; pass an empty string for
	 * none.
	 */
	private static ConfigMetadataLoader loader(String extensions, String... paths) {
		StringBuilder yaml = new StringBuilder("openapi: 3.0.0\ninfo:\n  title: hr\n  version: '1'\n")
				.append(extensions)
				.append("servers:\n  - url: /api\n")
				.append("components:\n  securitySchemes:\n    basic:\n      type: http\n      scheme: basic\n")
				.append("paths:\n");
		// Every path gets a GET operation with the same basic security and query source, so the
		// mappings differ only by pattern.
		for (String path : paths) {
			yaml.append("  ").append(path).append(":\n    get:\n      security:\n        - basic: []\n")
					.append("      x-dbtools-operation:\n        sourceType: query\n        source: select 1 from dual\n");
		}
		ApiSpec spec = new ApiSpec();
		spec.setKey("hr");
		spec.setDisplayName("hr");
		spec.setOpenAPI(OrdsConfigurationFactory.createApiSpec(yaml.toString(), new ArrayList<>()));
		PoolConfig pool = new PoolConfig();
		pool.setApiSpecs(List.of(spec));
		return new ConfigMetadataLoader(Log.get(ConfigMetadataLoaderTest.class), null, pool);
	}
}
