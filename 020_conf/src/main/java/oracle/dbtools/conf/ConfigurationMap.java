/*
 * Holds configuration as an insertion-ordered map from names to TextOrTextSecret values. Values
 * from Properties, servlet init parameters or string pairs are wrapped as secrets when isSecret
 * accepts their name. Static factories build instances from maps, Properties, servlet contexts,
 * string pairs, streams or files; the read methods first load a SortedProperties and then go
 * through the Properties path. Instances are not changed after construction. Instead, modify and
 * builder return a Builder that records adds and removals against an existing map, and build
 * either creates a new instance or hands back the existing one when nothing changed.
 */
package oracle.dbtools.conf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import javax.servlet.ServletContext;

import oracle.dbtools.common.SecretImpl;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextImpl;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.util.ConfigFiles;
import oracle.dbtools.common.util.Maps;
import oracle.dbtools.common.util.MaybeEmpty;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.util.SortedProperties;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * Configuration as a map of properties.
 * 
 */
public class ConfigurationMap extends ConfigurationBase implements MaybeEmpty {

	/**
	 * Backing map, returned as is by toMap and propertyNames; the factories wrap it as
	 * unmodifiable, while build passes in its own fresh LinkedHashMap.
	 */
	private final Map<String, TextOrTextSecret> properties;

	private ConfigurationMap(Map<String, TextOrTextSecret> properties) {
		this.properties = properties;
	}

	public InputStream asInputStream() throws IOException {
		return ConfigFiles.toInputStream(this);
	}

	@Override
	public String get(String name) {
		// Returns null for unknown names; otherwise the text comes from the wrapper's getText,
		// whether the value is plain or secret.
		TextOrTextSecret plainTextValue = getTextOrTextSecret(name);
		if (plainTextValue != null) {
			return plainTextValue.getText();
		}
		return null;
	}

	@Override
	public TextOrTextSecret getTextOrTextSecret(String name) {
		return properties.get(name);
	}

	@Override
	public boolean isEmpty() {
		return properties.isEmpty();
	}

	@Override
	public Iterable<String> propertyNames() {
		return properties.keySet();
	}

	@Override
	public Map<String, TextOrTextSecret> toMap() {
		return properties;
	}

	public static ConfigurationMap empty() {
		return EMPTY;
	}

	public static ConfigurationMap from(Map<String, TextOrTextSecret> properties) {
		// The map is copied before wrapping, so later changes to the caller's map don't show here,
		// and the copy keeps the caller's iteration order.
		Map<String, TextOrTextSecret> copy = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
		return new ConfigurationMap(copy);
	}

	public static ConfigurationMap from(Properties properties) {
		return new ConfigurationMap(fromProperties(properties));
	}
	
	public static ConfigurationMap from(ServletContext ctx) {
		return new ConfigurationMap(fromServletCtx(ctx));
	}

	public static ConfigurationMap from(CharSequence... propertyPairs) {
		// Immutables turns the arguments into a name/value map. Each value is then wrapped as a
		// SecretImpl when isSecret accepts its name, and as a TextImpl otherwise.
		Map<String, String> pairs = Immutables.maps().map(propertyPairs);
		// Entry order of the result follows this HashMap's iteration, not the argument order,
		// since from(Map) copies in that order.
		Map<String, TextOrTextSecret> newPairs = new HashMap<>();
		TextOrTextSecret value = null;
		for (String entry : pairs.keySet()) {
			if (isSecret(entry)) {
				value = new SecretImpl(SecretsUtil.toTextSecret(pairs.get(entry).toCharArray(), true));
			} else {
				value = new TextImpl(pairs.get(entry));
			}
			newPairs.put(entry, value);
		}
		return from(newPairs);
	}

	public static ConfigurationMap read(InputStream stream) throws IOException {
		SortedProperties props = new SortedProperties();
		// Loading fills a SortedProperties, which from(Properties) then converts and wraps name by
		// name.
		ConfigFiles.load(props, stream, true);
		return from(props);
	}

	public static ConfigurationMap read(Path path) throws IOException {
		SortedProperties props = new SortedProperties();
		ConfigFiles.load(props, path);
		return from(props);
	}

	private static Map<String, TextOrTextSecret> fromProperties(Properties properties) {
		// this function must return a Map that assures passwords are never sent out to
		// console clear text:
		Map<String, TextOrTextSecret> copy = new LinkedHashMap<>();
		TextOrTextSecret textOrSec;
		// Each key and value becomes text through toString; Properties holds no null keys or
		// values, so neither call meets null.
		for (Entry<Object, Object> entry : properties.entrySet()) {
			String name = entry.getKey().toString();
			TextOrTextSecret value = null;
			if (isSecret(name)) {
				// A value already held as a TextSecret is wrapped directly; anything else goes
				// through its string form into a new TextSecret.
				if (entry.getValue() instanceof TextSecret) {
					textOrSec = new SecretImpl((TextSecret) entry.getValue());
				} else {
					// Wrap the raw value as a TextSecret so that it never gets seen
					// in clear text, then store it using interface TextOrTextSecret.
					TextSecret secret = SecretsUtil.toTextSecret(entry.getValue().toString().toCharArray(), true);
					// store into textOrSec so that it never gets printed anywhere:
					textOrSec = new SecretImpl(secret);
				}
			} else {
				textOrSec = new TextImpl(entry.getValue().toString());
			}
			copy.put(name, textOrSec);
		}
		return Collections.unmodifiableMap(copy);
	}
	
	private static Map<String, TextOrTextSecret> fromServletCtx(ServletContext ctx) {
		// secret init parameters are wrapped as secrets so they are never sent out in clear text,
		// the same way as values read from properties files
		Map<String,TextOrTextSecret> copy = new LinkedHashMap<String,TextOrTextSecret>(); 
		// A null context yields an empty map rather than an error.
		if (ctx != null) {
			Enumeration<?> names = ctx.getInitParameterNames();
			while (names.hasMoreElements()) {
				Object key = names.nextElement();
				String name = key.toString();
	            // The value is fetched by name inside the chosen branch. Secret names get their
	            // text converted to a TextSecret, and other names keep it as a TextImpl.
	            copy.put(name, isSecret(name) ? new SecretImpl(SecretsUtil.toTextSecret(ctx.getInitParameter(name).toCharArray(), true)) : new TextImpl(ctx.getInitParameter(name)));			
			}
		}
        return copy; 
	}

	public Builder modify() {
		return new Builder(this);
	}

	public static Builder builder() {
		// Because the builder starts from the shared EMPTY instance, a builder that adds nothing
		// returns EMPTY itself.
		return new Builder(EMPTY);
	}

	/**
	 * Shared empty instance, returned by empty() and used as the base for builder().
	 */
	private static final ConfigurationMap EMPTY = from(Maps.empty());

	public static final class Builder {

		/**
		 * Set by clear(); tells build to start from an empty map instead of the existing
		 * properties.
		 */
		private boolean cleared;
		private final ConfigurationMap existing;
		/**
		 * Pending changes in call order. A later entry for the same name replaces an earlier one,
		 * and REMOVED_MARKER entries stand for removals.
		 */
		private final Map<String, TextOrTextSecret> overrides;

		private Builder(ConfigurationMap existing) {
			this.existing = existing;
			this.overrides = new LinkedHashMap<>();
		}

		public Builder add(SecureConfiguration overrides) {
			if (overrides != null) {
				// A ConfigurationMap is copied from its backing map. Other configurations are read
				// name by name through propertyNames and getTextOrTextSecret, and a null value
				// they return is stored as is.
				if (overrides instanceof ConfigurationMap) {
					return add((ConfigurationMap) overrides);
				} else {
					for (String name : overrides.propertyNames()) {
						TextOrTextSecret value = overrides.getTextOrTextSecret(name);
						this.add(name, value);
					}
				}
			}
			return this;
		}

		public Builder add(Properties properties) {
			this.add(fromProperties(properties));
			return this;
		}

		public Builder add(ConfigurationMap overrides) {
			this.add(overrides.properties);
			return this;
		}

		public Builder add(Map<String, TextOrTextSecret> overrides) {
			for (Entry<String, TextOrTextSecret> entry : overrides.entrySet()) {
				this.add(entry.getKey(), entry.getValue());
			}
			return this;
		}

		public Builder add(String name, TextOrTextSecret value) {
			this.overrides.put(name, value);
			return this;
		}
		
		public Builder add(String name, TextSecret secret) {
			this.overrides.put(name, new SecretImpl(secret));
			return this;
		}
		
		public Builder add(String name, String plainText) {
			this.overrides.put(name, new TextImpl(plainText));
			return this;
		}

		public ConfigurationMap build() {
			boolean isExistingEmpty = existing.isEmpty();
			// A new map is built only when clear() dropped existing properties or changes are
			// pending. Otherwise the existing instance is returned unchanged; for example, clear()
			// on an empty map returns that same map.
			if ((cleared && !isExistingEmpty) || !overrides.isEmpty()) {
				Map<String, TextOrTextSecret> modified = cleared ? new LinkedHashMap<>()
						: new LinkedHashMap<>(this.existing.properties);
				for (Entry<String, TextOrTextSecret> override : this.overrides.entrySet()) {
					String name = override.getKey();
					TextOrTextSecret value = override.getValue();
					// Removal is detected by reference to the marker, so a value added as
					// add(name, "") is a new TextImpl and is stored, not treated as a removal.
					// Example: with existing {a=1, b=2}, remove("a") followed by add("c", "3")
					// gives {b=2, c=3}.
					if (REMOVED_MARKER == value) {
						modified.remove(name);
					} else {
						modified.put(name, value);
					}
				}
				return new ConfigurationMap(modified);
			} else {
				return existing;
			}
		}

		/**
		 * Clear out any existing properties and those added so far. Properties
		 * added after this call are kept.
		 */
		public Builder clear() {
			overrides.clear();
			cleared = true;
			return this;
		}

		public Builder remove(String name) {
			// Records a removal as an override, so a later add for the same name undoes it and an
			// earlier add is replaced.
			overrides.put(name, REMOVED_MARKER);
			return this;
		}

		public Builder remove(List<String> names) {
			for (String name : names) {
				overrides.put(name, REMOVED_MARKER);
			}
			return this;
		}

		/**
		 * Shared sentinel value; build compares against this exact instance.
		 */
		private static final TextImpl REMOVED_MARKER = new TextImpl("");
	}
}
