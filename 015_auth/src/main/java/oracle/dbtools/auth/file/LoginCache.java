/*
 * Holds cache settings as a string map and turns them into a Guava CacheBuilder spec string. The
 * Builder collects settings, either one at a time or by copying every configuration property under
 * a prefix with that prefix removed, and build wraps them in a LoginCache. cacheBuilder then
 * renders only the recognised cache keys, in a fixed order. The class also creates, when it loads,
 * the static LOGIN_CACHE that FileAuthenticator uses for failed-login counts.
 */
package oracle.dbtools.auth.file;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.Pair;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.TimeDuration;

public class LoginCache {

	private final Map<String, String> loginRecord;
	
	
	private LoginCache(final Map<String, String> conf) {
		loginRecord = conf;
	}
	
	public CacheBuilder<Object, Object> cacheBuilder() {
		final String spec = cacheBuilderTextSpec();
		return CacheBuilder.from(spec);
	}

	public boolean enabled() {
		// An explicit enabled setting wins. Otherwise the cache counts as enabled only when a
		// maximum size is set and is not zero; for example, maximumSize=500 alone enables it, and
		// no settings at all disable it.
		final Boolean enabled = PrimitiveTypes.valueOf(loginRecord.get(ENABLED), Boolean.class);
		
		if (enabled == null) { 
			final Integer maximumSize = PrimitiveTypes.valueOf(loginRecord.get(_MAXIMUM_SIZE), Integer.class);
			if (maximumSize != null) {
				return maximumSize != 0;
			} else {
				return false;
			}
		} else {
			return enabled;
		}
	}

    public Builder modify() {
    	// The new builder starts from a copy of this record's entries, so changes made through it
    	// do not alter this object.
    	return new Builder().conf(loginRecord);
    }

	public TimeDuration syncFrequency() {
		final String text = loginRecord.get(SYNC_FREQUENCY);
		if (text == null) {
			// When no value is set, synchronisation defaults to once a minute.
			return DEFAULT_SYNC_FREQUENCY;
		} else {
			return TimeDuration.parse(text);
		}
	}
	
    @Override
    public String toString() {
    	return cacheBuilderTextSpec();
    }

	private String cacheBuilderTextSpec() {
		final boolean enabled = enabled();
		// A copy is edited, so forcing the size to zero for a disabled cache leaves the stored
		// record unchanged.
		final Map<String, String> conf = new LinkedHashMap<String, String>(loginRecord);
		final StringBuilder text = new StringBuilder(100);

		if (!enabled) {
			// A maximum size of 0 makes the Guava cache hold nothing, which is how a disabled
			// cache is expressed in the spec.
			conf.put(_MAXIMUM_SIZE, "0");
		}

		// the properties set is fixed
		for (final Iterator<String> properties = CACHE_PROPERTIES.iterator(); properties.hasNext();) {
			final String property = properties.next();
			final String value = conf.get(property);

			// recordStats is a bare flag in the spec and is written only when true. Keys outside
			// CACHE_PROPERTIES, such as enabled and syncFrequency, never appear.
			if (value != null && _RECORD_STATS.equals(property)) {
				if (Boolean.parseBoolean(value)) {
					text.append(property);
					text.append(',');
				}
			} else if (value != null) {
				text.append(property);
				text.append('=');
				text.append(value);
				text.append(',');
			}
		}

		// Drops the trailing separator. For initialCapacity 50 and maximumSize 1000, the result
		// starts with "initialCapacity=50,maximumSize=1000".
		if (text.length() > 0 && text.charAt(text.length() - 1) == ',') {
			text.deleteCharAt(text.length() - 1);
		}

		return text.toString();
	}

	public final static String ENABLED = "enabled";

	private static final String _CONCURRENCY_LEVEL = "concurrencyLevel";

	
	private static final String _EXPIRE_AFTER_ACCESS = "expireAfterAccess";

	
	private static final String _EXPIRE_AFTER_WRITE = "expireAfterWrite";

	
	private static final String _INITIAL_CAPACITY = "initialCapacity";

	private static final String _MAXIMUM_SIZE = "maximumSize";

	private static final String _RECORD_STATS = "recordStats";

	/** The properties **/
	private static final List<String> CACHE_PROPERTIES = Arrays.asList(
			_CONCURRENCY_LEVEL, 
			_INITIAL_CAPACITY,
			_MAXIMUM_SIZE, 
			_EXPIRE_AFTER_ACCESS, 
			_EXPIRE_AFTER_WRITE,
			_RECORD_STATS);

	public static class Builder {

		public LoginCache build() {
			// The new object keeps this builder's map itself rather than a copy, so settings made
			// on the builder afterwards show through it.
			return new LoginCache(conf);
		}

		public Builder concurrencyLevel(final int value) {
			return set(_CONCURRENCY_LEVEL, value);
		}		

		public Builder conf(final SecureConfiguration conf, final String propertyPrefix) {
			// For the prefix "cache", normalize gives "cache.", and a property "cache.maximumSize"
			// is stored as "maximumSize".
			final Map<String, String> subset = subset(conf, normalize(propertyPrefix));
			return conf(subset);
		}

		public Builder conf(final Map<String, String> conf) {
			// Later values overwrite earlier ones for the same key, so the order of builder calls
			// decides which setting wins.
			this.conf.putAll(conf);
			return this;
		}

		public Builder enabled(boolean enabled) {
			if (enabled) {
				set(ENABLED, "true");
			} else {
				set(ENABLED, "false");
			}			
			return this;
		}
		
		public Builder expireAfterAccess(final TimeDuration value) {
			// The text form of TimeDuration goes into the spec unchanged and is later parsed by
			// CacheBuilder.from.
			return set(_EXPIRE_AFTER_ACCESS, value.toString());
		}
		
		public Builder expireAfterWrite(final TimeDuration value) {
			return set(_EXPIRE_AFTER_WRITE, value.toString());
		}
		
		public Builder initialCapacity(final int value) {
			return set(_INITIAL_CAPACITY, value);
		}

		public Builder maximumSize(final int value) {
			return set(_MAXIMUM_SIZE, value);
		}

		public Builder recordStats(final boolean recordStats) {
			final String value = PrimitiveTypes.string(recordStats);
			return set(_RECORD_STATS, value);
		}

		private String normalize(final String propertyPrefix) {
			if (!propertyPrefix.endsWith(".")) {
				return propertyPrefix + ".";
			} else {
				return propertyPrefix;
			}
		}
		
		private Builder set(final String property, final int value) {
			return set(property, Integer.toString(value));
		}

		private Builder set(final String property, final String value) {
			conf.put(property, value);
			return this;
		}
		
		private Map<String, String> subset(final SecureConfiguration conf, final String propertyPrefix) {
			final int prefixLen = propertyPrefix.length();
			final Map<String, String> values = new LinkedHashMap<String, String>();

			for (String property : conf.propertyNames()) {
				if (property.startsWith(propertyPrefix)) {
					final String key = property.substring(prefixLen);
					final String value = conf.get(property);
					values.put(key, value);
				}
			}

			return values;
		}

		private final Map<String, String> conf = new LinkedHashMap<String, String>();

	}
	
	
	private static final boolean DEFAULT_STATUS = false;
	private static final TimeDuration DEFAULT_SYNC_FREQUENCY = new TimeDuration(1, TimeUnit.MINUTES);
	
	private static final String SYNC_FREQUENCY = "syncFrequency";
	
	
	
	public static final Cache<String, Pair<Integer, Long>> LOGIN_CACHE;
	static {
		// Built once when the class loads: it holds up to 1000 names, and each entry is discarded
		// 30 minutes after its last write, which also bounds how long a failure count survives.
		LOGIN_CACHE =  new Builder().
				 initialCapacity(50).
				 enabled(true).
				 maximumSize(1000).
				 expireAfterWrite(new TimeDuration(30,TimeUnit.MINUTES)).build().cacheBuilder().build(); 
	}
	
}
