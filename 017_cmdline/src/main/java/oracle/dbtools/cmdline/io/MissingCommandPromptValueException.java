/*
 * Signals that a prompt got no reply at all, and carries that prompt.
 */
package oracle.dbtools.cmdline.io;

import java.io.IOException;

import oracle.dbtools.cmdline.CommandMessages;

/**
 * Raised when a prompt gets no reply: the input ended, or a recording has no more replies.
 */
public class MissingCommandPromptValueException extends IOException {
	private static final long serialVersionUID = -1804416400470786120L;

	MissingCommandPromptValueException(CommandPrompt<?> prompt) {
		super(CommandMessages.format("ERR_MISSING_PROMPT_VALUE", prompt.name()));
		this.prompt = prompt;
	}

	public CommandPrompt<?> prompt() {
		return prompt;
	}

	/**
	 * Transient because CommandPrompt is not Serializable; after deserialization prompt() returns
	 * null.
	 */
	private final transient CommandPrompt<?> prompt;
}
