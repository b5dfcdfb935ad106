/*
 * Holds the name, the description and whether a value follows for an option shared by all
 * commands, built through named, then the Builder's setters, then build. A built option never
 * changes; toString gives the form typed on the command line, so named("config") prints
 * "--config".
 */
package oracle.dbtools.cmdline;

import java.util.Objects;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * An option every command accepts, such as {@code --config}; see {@link GlobalOptions}.
 */
public final class GlobalOption {

	private GlobalOption(Builder builder) {
		this.name = builder.name;
		this.description = builder.description;
		this.hasArgument = builder.hasArgument;
	}

	/**
	 * @param name the option name, without the leading dashes
	 * @return a builder of the option
	 */
	public static Builder named(String name) {
		return new Builder(name);
	}

	public Translatable description() {
		return description;
	}

	/**
	 * @return true if the option takes a value
	 */
	public boolean hasArgument() {
		return hasArgument;
	}

	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return "--" + name;
	}

	private final String name;
	private final Translatable description;
	private final boolean hasArgument;

	public static final class Builder {
		private Builder(String name) {
			// Only the name is required; the description may stay null and hasArgument defaults to
			// false.
			this.name = Objects.requireNonNull(name);
		}

		public GlobalOption build() {
			// Each build copies the builder's current fields, so one builder can yield several
			// options.
			return new GlobalOption(this);
		}

		public Builder description(Translatable description) {
			this.description = description;
			return this;
		}

		public Builder hasArgument(boolean hasArgument) {
			this.hasArgument = hasArgument;
			return this;
		}

		private final String name;
		private Translatable description;
		private boolean hasArgument;
	}
}
