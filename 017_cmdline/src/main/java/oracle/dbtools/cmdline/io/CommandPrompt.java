/*
 * Describes one question for CommandConsole.get: a name, an optional message, the reply type, an
 * optional default, and whether the reply is secret and confirmed. Plain prompts come from
 * builder, whose Builder exposes only defaultValue; the secret and confirm flags are set only by
 * storedPassword and usedPassword, which reach the builder's private fields directly. A built
 * prompt never changes.
 */
package oracle.dbtools.cmdline.io;

import java.util.Objects;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * A question a command asks the user through a {@link CommandConsole}: its name, the message shown,
 * the type of the reply and the reply used when the user gives none.
 *
 * @param <T> type of the reply
 */
public final class CommandPrompt<T> {

	private CommandPrompt(Builder<T> builder) {
		this.name = builder.name;
		this.message = builder.message;
		this.type = builder.type;
		this.defaultValue = builder.defaultValue;
		this.secret = builder.secret;
		this.confirm = builder.confirm;
	}

	/**
	 * @param name    the name of the prompt
	 * @param message the message shown
	 * @param type    the type of the reply
	 * @return a builder of a prompt for a plain reply
	 */
	public static <T> Builder<T> builder(String name, Translatable message, Class<T> type) {
		return new Builder<>(name, message, type);
	}

	/**
	 * A password that is kept, so it is entered twice and both entries must match.
	 */
	public static CommandPrompt<char[]> storedPassword(String name, Translatable message) {
		// Confirmed means CommandConsole asks a second time and repeats both entries until they
		// match, except when the replies come from a recording or a stream.
		Builder<char[]> builder = builder(name, message, char[].class);
		builder.secret = true;
		builder.confirm = true;
		return builder.build();
	}

	/**
	 * A password that is used once, so it is entered once.
	 */
	public static CommandPrompt<char[]> usedPassword(String name, Translatable message) {
		// Secret without confirm: one entry, and the reply is never trimmed.
		Builder<char[]> builder = builder(name, message, char[].class);
		builder.secret = true;
		return builder.build();
	}

	/**
	 * @return the reply used for an empty entry, or null
	 */
	public T defaultValue() {
		return defaultValue;
	}

	/**
	 * @return true if a secret is entered twice
	 */
	public boolean isConfirmed() {
		return confirm;
	}

	/**
	 * @return true if the entry is not echoed
	 */
	public boolean isSecret() {
		return secret;
	}

	public Translatable message() {
		return message;
	}

	public String name() {
		return name;
	}

	public Class<T> type() {
		return type;
	}

	@Override
	public String toString() {
		return "CommandPrompt [name=" + name + ", type=" + type.getSimpleName() + "]";
	}

	private final String name;
	private final Translatable message;
	private final Class<T> type;
	private final T defaultValue;
	private final boolean secret;
	private final boolean confirm;

	public static final class Builder<T> {
		private Builder(String name, Translatable message, Class<T> type) {
			this.name = Objects.requireNonNull(name);
			// The message may be null, in which case CommandConsole shows the name instead.
			this.message = message;
			this.type = Objects.requireNonNull(type);
		}

		public CommandPrompt<T> build() {
			return new CommandPrompt<>(this);
		}

		/**
		 * For an empty reply the default is returned as is, without going through Values; for a
		 * secret prompt it is not shown in the prompt text.
		 */
		public Builder<T> defaultValue(T defaultValue) {
			this.defaultValue = defaultValue;
			return this;
		}

		private final String name;
		private final Translatable message;
		private final Class<T> type;
		private T defaultValue;
		private boolean secret;
		private boolean confirm;
	}
}
