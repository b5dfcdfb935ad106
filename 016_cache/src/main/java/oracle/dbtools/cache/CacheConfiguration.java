/*
 * Holds a flat map of cache settings and renders it as a comma-separated spec string, which
 * Guava's CacheBuilder.from or Caffeine.from then parses. The nested Builder collects settings
 * into its own map, either through typed setters or by copying every property under a prefix from
 * a SecureConfiguration with the prefix removed, and build() wraps that map. modify() seeds a
 * fresh Builder with an existing configuration's map, so a default can be copied and then
 * overridden, because each later put replaces an earlier value for the same key. A configuration
 * that enabled() judges off is rendered with maximumSize=0.
 */
package oracle.dbtools.cache;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.cache.CacheBuilder;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.TimeDuration;

/**
 * Interpret and configure caching.
 *
 */

public class CacheConfiguration {
  /**
   * Settings keyed by short names such as maximumSize; the constructor stores the map it is given
   * without copying it.
   */
  private final Map<String,String> conf;
  
  /**
   * Read only by enabled(); it is not in CACHE_PROPERTIES, so it never appears in the spec string.
   */
  public static final String ENABLED = "enabled";

  /**
   * Spec keys, which are also the suffixes that follow a property prefix in SecureConfiguration.
   */
  static final String _CONCURRENCY_LEVEL = "concurrencyLevel";
  static final String _EXPIRE_AFTER_ACCESS = "expireAfterAccess";
  static final String _EXPIRE_AFTER_WRITE = "expireAfterWrite";
  static final String _INITIAL_CAPACITY = "initialCapacity";
  static final String _MAXIMUM_SIZE = "maximumSize";
  static final String _RECORD_STATS = "recordStats";
  static final String _REFRESH_AFTER_WRITE = "refreshAfterWrite";

  protected CacheConfiguration (Map<String,String> conf) {
    this.conf = conf;
  }
  
  public CacheBuilder<Object, Object> cacheBuilder() {
    String spec = cacheBuilderTextSpec();
    return CacheBuilder.from(spec);
  }

  /**
   * The Caffeine spec leaves out concurrencyLevel and writes recordStats as a bare flag;
   * Runnable::run makes Caffeine run its asynchronous work, such as removal notifications, on the
   * calling thread instead of a pool.
   */
  public Caffeine<Object, Object> caffeineCacheBuilder() {
    String spec = cacheBuilderTextSpec(true);
    final Caffeine<Object, Object> b = Caffeine.from(spec);
    return b.executor(Runnable::run);
  }

  /**
   * An explicit enabled value wins; without one, a maximumSize decides (2500 gives true, 0 gives
   * false); with neither, DEFAULT_STATUS (false) applies.
   */
  public boolean enabled() {
    final Boolean enabled = PrimitiveTypes.valueOf(conf.get(ENABLED), Boolean.class);
    if (null == enabled) {
      final Integer maximumSize = PrimitiveTypes.valueOf(conf.get(_MAXIMUM_SIZE), Integer.class);
      if (null != maximumSize) {
        return maximumSize != 0;
      } else {
        return DEFAULT_STATUS;
      }
    } else {
      return enabled;
    }
  }

  /**
   * putAll copies the entries, so changes made through the new Builder leave this configuration's
   * map untouched.
   */
  public Builder modify() {
	 return new Builder().conf(conf); 
  }

  /**
   * syncFrequency is not in CACHE_PROPERTIES, so it never reaches the spec; when it is absent the
   * default is one minute.
   */
  public TimeDuration syncFrequency() {
	 final String text = conf.get(SYNC_FREQUENCY);
	 if (null == text) {
		 return DEFAULT_SYNC_FREQUENCY;
	 } else {
		 return TimeDuration.parse(text);
	 }
  }
  
  public String toString() {
    return cacheBuilderTextSpec();  
  }

  private String cacheBuilderTextSpec() {
	  return cacheBuilderTextSpec(false);
  }

  /**
   * Works on a copy so that forcing maximumSize=0 does not change this.conf. Keys are emitted in
   * CACHE_PROPERTIES order, and any other key is dropped. Example: {initialCapacity=100,
   * maximumSize=2500, recordStats=true} gives "initialCapacity=100,maximumSize=2500,recordStats"
   * for Caffeine and "...,recordStats=true" for Guava; with enabled=false the maximumSize becomes
   * 0.
   */
  private String cacheBuilderTextSpec(boolean caffeineSpec) {
	  final boolean enabled = enabled();
	  final Map<String,String> conf = new LinkedHashMap<>(this.conf);
	  final StringBuilder text = new StringBuilder(100); {
		  if (!enabled) {
			  conf.put(_MAXIMUM_SIZE, "0");
		  }
		  for (Iterator<String> properties = CACHE_PROPERTIES.iterator(); properties.hasNext();) {
			  final String property = properties.next();
			  if (caffeineSpec && _CONCURRENCY_LEVEL.equals(property)) {
			       // Caffeine does not take a concurrencyLevel.
				   continue;
			  }
			  final String value = conf.get(property);
			  if (null != value) {
				  // A flag whose value is anything other than "true" (for example
				  // recordStats=false) is left out entirely rather than written as a key=value
				  // pair.
				  if (isNameOnlySetting(property, caffeineSpec)) {
					  if (value.equals("true")) {
						  text.append(property);
						  text.append(',');
					  }
				  } else {
				      text.append(property);
				      text.append('=');
				      text.append(value);
				      text.append(',');
				  }
			  }
		  }
		  // Drops the trailing comma; when no setting is present the spec is the empty string.
		  if (text.length() > 0 && text.charAt(text.length()-1) == ',') {
			  text.deleteCharAt(text.length() - 1);
		  }
	  }
	  return text.toString();
  }

  /**
   * Returns true only for Caffeine specs, so the Guava path always writes key=value.
   */
  private boolean isNameOnlySetting(String property, boolean isCaffeineSpec) {
	  if (isCaffeineSpec && _NAME_ONLY_SETTINGS.contains(property)) {
		  return true;
	  } else {
		  return false;
	  }
  }
  static final List<String> _NAME_ONLY_SETTINGS = Arrays.asList(_RECORD_STATS); 
  /**
   * Fixed order in which settings appear in the spec.
   */
  private static final List<String> CACHE_PROPERTIES = Arrays.asList(_CONCURRENCY_LEVEL, _INITIAL_CAPACITY, _MAXIMUM_SIZE, _EXPIRE_AFTER_ACCESS, _EXPIRE_AFTER_WRITE, _RECORD_STATS, _REFRESH_AFTER_WRITE);

  private static final boolean DEFAULT_STATUS = false;
  private static final TimeDuration DEFAULT_SYNC_FREQUENCY = new TimeDuration(1, TimeUnit.MINUTES);
	  
  private static final String SYNC_FREQUENCY = "syncFrequency";

  public static class Builder {
    /**
     * Passes this builder's own map, so setters called after build() also change the configuration
     * that was built.
     */
    public CacheConfiguration build() {
      return new CacheConfiguration(conf);
    }

    public Builder concurrencyLevel(int value) {
      return set(_CONCURRENCY_LEVEL, value);
    }

    /**
     * Example: prefix "cache.metadata.jwks" matches "cache.metadata.jwks.maximumSize" and stores
     * it under the key "maximumSize".
     */
    public Builder conf(SecureConfiguration conf, String propertyPrefix) {
      final Map<String,String> subset = subset(conf, normalize(propertyPrefix));
      return conf(subset);
    }

    /**
     * Existing keys are overwritten, so the source applied last wins.
     */
    public Builder conf(Map<String, String> conf) {
      this.conf.putAll(conf);
      return this;
    }

    /**
     * Stores the text "true" or "false", which enabled() parses back.
     */
    public Builder enabled(boolean enabled) {
        if (enabled) {
          set(ENABLED, "true");
        } else {
          set(ENABLED, "false");
        }
      return this;
    }

    public Builder expireAfterAccess(TimeDuration value) {
      return set(_EXPIRE_AFTER_ACCESS, value.toString());
    }

    public Builder expireAfterWrite(TimeDuration value) {
      return set(_EXPIRE_AFTER_WRITE, value.toString());
    }

    public Builder initialCapacity(int value) {
      return set(_INITIAL_CAPACITY, value);
    }

    public Builder maximumSize(int value) {
      return set(_MAXIMUM_SIZE, value);
    }

    public Builder recordStats(boolean recordStats) {
        final String value = PrimitiveTypes.string(recordStats);
        return set(_RECORD_STATS, value);    	
    }

    public Builder refreshAfterWrite(TimeDuration value) {
      return set(_REFRESH_AFTER_WRITE, value.toString());
    }
    
    /**
     * Adding the dot keeps a prefix such as "cache.metadata.host" from also matching
     * "cache.metadata.hostServiceName.*".
     */
    private String normalize(String propertyPrefix) {
		if (!propertyPrefix.endsWith(".")) {
			return propertyPrefix + "."; 
		} else {
			return propertyPrefix;
		}
	}

	private Builder set(String property, int value) {
      return set(property, Integer.toString(value));
    }

    private Builder set(String property, String value) {
      this.conf.put(property, value);
      return this;
    }


    /**
     * Only the three duration keys are passed through TimeDuration, so they end up in the same
     * toString form that the typed setters store; other values and null pass through unchanged.
     */
    private String normalizeTimeDuration(String value, String key) {
    	if (!(key.equals(_EXPIRE_AFTER_WRITE) || key.equals(_EXPIRE_AFTER_ACCESS) || key.equals(_REFRESH_AFTER_WRITE))) {
    		return value;
    	} else if (null == value) {
    		return null;
    	} else {
    	    return TimeDuration.parse(value).toString();   		
    	}
	}

	/**
	 * Scans every property name, and each entry's key is the property name with the prefix
	 * removed.
	 */
	private Map<String, String> subset(SecureConfiguration conf, String propertyPrefix) {
    	final int prefixLen = propertyPrefix.length();
    	final Map<String,String> values = new LinkedHashMap<>();{
    		for (String property: conf.propertyNames()) {
    			if (property.startsWith(propertyPrefix)) {
    				String key = property.substring(prefixLen);
    				String value = normalizeTimeDuration(conf.get(property), key);
    						values.put(key, value);
    			}
    		}
    	}
    	return values;
    }

    private final Map<String, String> conf = new LinkedHashMap<>();
  }
}
