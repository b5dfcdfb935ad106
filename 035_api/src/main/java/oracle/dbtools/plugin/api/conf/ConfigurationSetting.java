/*
 * Immutable description of one configuration setting, made through Builder. The static setting
 * methods start a builder, set the type, default and description, and build. modify copies an
 * existing setting into a new builder, so a variant can be built while the original stays
 * unchanged. settings(Class) uses reflection to collect the settings a class declares as @Named
 * static fields into a sorted, read-only map keyed by the @Named value.
 */
package oracle.dbtools.plugin.api.conf;

import jakarta.inject.Named;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Describes a configuration setting: the type of its value, its default, its description and how
 * it may be used. Settings are declared as {@code @Named} static final fields, the name being the
 * setting's key.
 */
public final class ConfigurationSetting {

	/**
	 * Builds {@link ConfigurationSetting} instances. A new builder has type {@code String}, no
	 * default, no description, is not global, not secure, cannot be overridden and is documented.
	 */
	public static final class Builder {
		private boolean global;
		private boolean override;
		private boolean secure;
		private ConfigurationStatus status = ConfigurationStatus.DOCUMENTED;
		private Class<?> type = String.class;
		private Object defaultValue;
		private Translatable description;

		private Builder() {
		}

		/**
		 * Copies every field, so building from this builder leaves the existing setting unchanged.
		 */
		private Builder(ConfigurationSetting existing) {
			this.global = existing.global;
			this.override = existing.override;
			this.secure = existing.secure;
			this.status = existing.status;
			this.type = existing.type;
			this.defaultValue = existing.defaultValue;
			this.description = existing.description;
		}

		public ConfigurationSetting build() {
			// Each build takes a snapshot of the builder's fields, so one builder can make several
			// settings.
			return new ConfigurationSetting(this);
		}

		public Builder defaultValue(Object defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		public Builder description(Translatable description) {
			this.description = description;
			return this;
		}

		/**
		 * A global setting applies to the whole server rather than to a single pool.
		 */
		public Builder global(boolean global) {
			this.global = global;
			return this;
		}

		/**
		 * Whether a value stored in the database may override the configured one.
		 */
		public Builder override(boolean override) {
			this.override = override;
			return this;
		}

		/**
		 * A secure setting holds a secret, such as a password, that is never shown.
		 */
		public Builder secure(boolean secure) {
			this.secure = secure;
			return this;
		}

		public Builder status(ConfigurationStatus status) {
			this.status = status;
			return this;
		}

		public Builder type(Class<?> type) {
			this.type = type;
			return this;
		}
	}

	/**
	 * A builder for a new setting.
	 */
	public static Builder setting() {
		return new Builder();
	}

	/**
	 * A setting with the given default, whose type is the default's class ({@code String} for a
	 * null default).
	 */
	public static <T> ConfigurationSetting setting(T defaultValue) {
		// Example: setting(5) has type Integer and default 5, and setting(null) has type String
		// and no default. The type is the runtime class, so an instance of a subclass gives the
		// subclass.
		return setting().type(defaultValue == null ? String.class : defaultValue.getClass()).defaultValue(defaultValue).build();
	}

	/**
	 * A setting with the given default and description, whose type is the default's class.
	 */
	public static <T> ConfigurationSetting setting(T defaultValue, Translatable description) {
		// Builds twice: first with the type and default, then a copy that adds the description.
		return setting(defaultValue).modify().description(description).build();
	}

	/**
	 * A setting of the given type with the given default and description.
	 */
	public static <T> ConfigurationSetting setting(Class<T> type, T defaultValue, Translatable description) {
		return setting().type(type).defaultValue(defaultValue).description(description).build();
	}

	/**
	 * The settings declared by a type: its {@code @Named} static fields of this class, keyed (and
	 * sorted) by name.
	 */
	public static Map<String, ConfigurationSetting> settings(Class<?> type) {
		Map<String, ConfigurationSetting> settings = new TreeMap<>();
		// getDeclaredFields covers only fields declared on the class itself, of any access level,
		// and none inherited; it returns them in no fixed order.
		for (Field field : type.getDeclaredFields()) {
			Named named = field.getAnnotation(Named.class);
			// The field must be static and declared with exactly the type ConfigurationSetting,
			// because its value is read with a null target.
			if (named != null && Modifier.isStatic(field.getModifiers()) && ConfigurationSetting.class == field.getType()) {
				try {
					// Lets private and package-private fields be read.
					field.setAccessible(true);
					ConfigurationSetting setting = (ConfigurationSetting) field.get(null);
					// Fields whose value is null are left out of the map.
					if (setting != null) {
						// Two fields with the same @Named value keep only one setting, whichever
						// of them is reached later.
						settings.put(named.value(), setting);
					}
				} catch (IllegalAccessException e) {
					// A reflection failure surfaces as an unchecked IllegalStateException that
					// keeps the cause.
					throw new IllegalStateException(e);
				}
			}
		}
		// The TreeMap is wrapped read-only, so keys iterate in sorted order and callers cannot
		// change the map.
		return Collections.unmodifiableMap(settings);
	}

	private final boolean global;
	private final boolean override;
	private final boolean secure;
	private final ConfigurationStatus status;
	private final Class<?> type;
	private final Object defaultValue;
	private final Translatable description;

	/**
	 * Copies the builder's fields, so later changes to the builder do not reach this setting.
	 */
	private ConfigurationSetting(Builder builder) {
		this.global = builder.global;
		this.override = builder.override;
		this.secure = builder.secure;
		this.status = builder.status;
		this.type = builder.type;
		this.defaultValue = builder.defaultValue;
		this.description = builder.description;
	}

	/**
	 * Whether a value stored in the database may override the configured one.
	 */
	public boolean canOverride() {
		return override;
	}

	/**
	 * The default value, or null.
	 */
	public Object defaultValue() {
		return defaultValue;
	}

	/**
	 * The description, or null.
	 */
	public Translatable description() {
		return description;
	}

	public boolean isGlobal() {
		return global;
	}

	public boolean isSecure() {
		return secure;
	}

	/**
	 * A builder starting from this setting's values.
	 */
	public Builder modify() {
		return new Builder(this);
	}

	public ConfigurationStatus status() {
		return status;
	}

	/**
	 * The type of the setting's value.
	 */
	public Class<?> type() {
		return type;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ConfigurationSetting [type=");
		builder.append(type.getName());
		builder.append(", defaultValue=");
		// A secure setting's default is shown as asterisks, so a secret never appears in this
		// text. Description, override and secure are not listed.
		builder.append(secure ? "******" : defaultValue);
		builder.append(", global=");
		builder.append(global);
		builder.append(", status=");
		builder.append(status);
		builder.append("]");
		return builder.toString();
	}
}
