/*
 * Builds CacheConfigurations from an in-memory SecureConfiguration and checks how cache.metadata
 * settings become Caffeine and Guava builders, including a disabled cache and a malformed
 * duration.
 */
package oracle.dbtools.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import com.github.benmanes.caffeine.cache.Cache;

import oracle.dbtools.common.SecureConfiguration;

import org.junit.jupiter.api.Test;

class CacheConfigurationsTest {

	/**
	 * Takes names and values in alternation; an odd count fails with an index out of bounds, and
	 * LinkedHashMap keeps propertyNames in the given order.
	 */
	private static SecureConfiguration conf(String... pairs) {
		Map<String, String> values = new LinkedHashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			values.put(pairs[i], pairs[i + 1]);
		}
		return new SecureConfiguration() {
			@Override
			public String get(String name) {
				return values.get(name);
			}

			@Override
			public Iterable<String> propertyNames() {
				return values.keySet();
			}
		};
	}

	@Test
	void metadataSettingsBecomeCaffeineAndGuavaBuilders() {
		// Per-cache size and access expiry plus a global timeout of 2m; the bare 90 is expected to
		// mean seconds.
		CacheConfigurations caches = new CacheConfigurations(conf("cache.metadata.privileges.maximumSize", "42",
				"cache.metadata.privileges.expireAfterAccess", "90", "cache.metadata.timeout", "2m",
				"cache.metadata.jwks.enabled", "false"));

		Cache<Object, Object> privileges = caches.privileges().caffeineCacheBuilder().build();
		assertEquals(42, privileges.policy().eviction().get().getMaximum());
		// The global timeout shows up as the privileges cache's write expiry.
		assertEquals(Duration.ofMinutes(2), privileges.policy().expireAfterWrite().get().getExpiresAfter());
		assertEquals(Duration.ofSeconds(90), privileges.policy().expireAfterAccess().get().getExpiresAfter());

		String guava = caches.privileges().cacheBuilder().toString();
		assertTrue(guava.contains("maximumSize=42"), guava);
		// Guava's builder prints durations in nanoseconds, here 120,000,000,000ns for two minutes.
		assertTrue(guava.contains("expireAfterWrite=" + Duration.ofMinutes(2).toNanos() + "ns"), guava);

		// a disabled cache keeps nothing
		assertFalse(caches.jwkState().enabled());
		assertEquals(0, caches.jwkState().caffeineCacheBuilder().build().policy().eviction().get().getMaximum());
	}

	@Test
	void malformedDurationIsRejected() {
		// Parsing happens in the constructor, so the bad value already fails there with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class,
				() -> new CacheConfigurations(conf("cache.metadata.modules.expireAfterWrite", "soon")));
	}
}
