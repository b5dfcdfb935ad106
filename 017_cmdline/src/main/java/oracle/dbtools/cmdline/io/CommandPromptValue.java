/*
 * Pairs a prompt with the value CommandConsole produced for it; the constructor is
 * package-private, so only this package creates replies, and toString masks secret values.
 */
package oracle.dbtools.cmdline.io;

/**
 * The reply to a {@link CommandPrompt}.
 *
 * @param <T> type of the reply
 */
public final class CommandPromptValue<T> {

	CommandPromptValue(CommandPrompt<T> prompt, T value) {
		this.prompt = prompt;
		this.value = value;
	}

	/**
	 * @return the reply
	 */
	public T get() {
		return value;
	}

	public CommandPrompt<T> prompt() {
		return prompt;
	}

	@Override
	public String toString() {
		// A secret reply is never shown.
		return prompt.name() + "=" + (prompt.isSecret() ? "******" : String.valueOf(value));
	}

	private final CommandPrompt<T> prompt;
	private final T value;
}
