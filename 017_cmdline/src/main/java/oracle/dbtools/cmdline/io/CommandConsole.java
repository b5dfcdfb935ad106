/*
 * Puts a command's prompts and output through one of three sources of replies, a Console, a line
 * stream or a recording, chosen by the using factories. Every factory ends in the private
 * constructor, which pairs an Input (where replies are read) with an Output (where text goes). get
 * asks a CommandPrompt through reply, which takes the recording first when there is one, then the
 * input's password or line reading. The Console overrides route through the same Input and Output,
 * and modify keeps the secrets, input and recording while swapping only the output.
 */
package oracle.dbtools.cmdline.io;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOError;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Objects;

import oracle.dbtools.cmdline.CommandMessages;
import oracle.dbtools.common.secrets.Secrets;
import oracle.dbtools.common.util.Console;
import oracle.dbtools.common.util.PrintTrait;
import oracle.dbtools.common.util.ReadableReader;
import oracle.dbtools.core.secrets.TextSecret;

/**
 * The console a command talks to the user through: it prints output and asks
 * {@link CommandPrompt}s. Replies come from a {@link Console}, from a stream, or from a
 * {@link CommandConsoleRecording}.
 */
public class CommandConsole extends Console {

	/**
	 * Reads replies from and writes to the given console.
	 */
	protected CommandConsole(Secrets secrets, Console console) {
		this(secrets, new ConsoleInput(console), console::append, null);
	}

	private CommandConsole(Secrets secrets, Input input, Output output, CommandConsoleRecording recording) {
		this.secrets = secrets;
		this.input = input;
		this.output = output;
		this.recording = recording;
	}

	/**
	 * @param recording the replies
	 * @return a console giving the recorded replies and discarding its output
	 */
	public static CommandConsole using(CommandConsoleRecording recording) {
		// While a recording is set, get reads only from it; the Console read overrides use
		// NO_INPUT, so readLine gives null and readPassword throws EOFException. All output is
		// dropped.
		return new CommandConsole(Secrets.getInstance(), NO_INPUT, text -> { }, Objects.requireNonNull(recording));
	}

	/**
	 * @param secrets decrypts replies
	 * @param console the console replies are read from and output written to
	 */
	public static CommandConsole using(Secrets secrets, Console console) {
		return new CommandConsole(secrets, Objects.requireNonNull(console));
	}

	/**
	 * @param secrets decrypts replies
	 * @param in      where the replies are read from, one a line
	 * @param out     where the output and the prompts are written
	 */
	public static CommandConsole using(Secrets secrets, Readable in, Appendable out) {
		// The prompts of the StreamInput and the command's output go to the same sink, so they
		// interleave in the order written.
		return new CommandConsole(secrets, new StreamInput(in, text -> out.append(text)), text -> out.append(text), null);
	}

	/**
	 * @param secrets decrypts replies
	 * @param in      where the replies are read from, one a line
	 * @param out     where the output and the prompts are written
	 */
	public static CommandConsole using(Secrets secrets, Readable in, PrintTrait out) {
		return new CommandConsole(secrets, new StreamInput(in, text -> out.append(text)), text -> out.append(text), null);
	}

	/**
	 * Asks the prompt. An empty reply gives the prompt's default, if it has one. A stored password
	 * is asked twice until both entries match, except when it is read from a stream (such as
	 * standard input), which gives it once.
	 *
	 * @param prompt the prompt
	 * @return the reply
	 * @throws MissingCommandPromptValueException if the input or recording has no reply left
	 * @throws IOException                        if the reply cannot be read
	 */
	public <T> CommandPromptValue<T> get(CommandPrompt<T> prompt) throws IOException {
		char[] reply = reply(prompt, text(prompt));
		// A recording or a stream gives each reply once, so asking for a confirmation would
		// consume the next prompt's reply; only interactive input confirms.
		if (prompt.isSecret() && prompt.isConfirmed() && recording == null && !(input instanceof StreamInput)) {
			char[] confirmed = reply(prompt, CommandMessages.get("PROMPT_CONFIRM_PASSWORD"));
			// On each mismatch both arrays are wiped before being replaced, so no rejected
			// password stays in memory; running out of input here throws
			// MissingCommandPromptValueException out of the loop.
			while (!Arrays.equals(reply, confirmed)) {
				Arrays.fill(confirmed, '\0');
				Arrays.fill(reply, '\0');
				println(CommandMessages.get("ERR_PASSWORDS_DIFFER"));
				reply = reply(prompt, text(prompt));
				confirmed = reply(prompt, CommandMessages.get("PROMPT_CONFIRM_PASSWORD"));
			}
			Arrays.fill(confirmed, '\0');
		}
		// An empty reply takes the default, e.g. a prompt with default 8080 answered with Enter
		// gives 8080; a non-secret reply of only spaces is trimmed to empty first and so also
		// takes it.
		if (reply.length == 0 && prompt.defaultValue() != null) {
			return new CommandPromptValue<>(prompt, prompt.defaultValue());
		}
		// The char[] reply is returned as is without becoming a String, so the caller owns the
		// array and can wipe it.
		if (char[].class == prompt.type()) {
			return new CommandPromptValue<>(prompt, prompt.type().cast(reply));
		}
		// Any other type is parsed by Values; text that does not fit throws
		// IllegalArgumentException out of get.
		return new CommandPromptValue<>(prompt, Values.valueOf(prompt.type(), new String(reply)));
	}

	/**
	 * @return a builder of a console like this one
	 */
	public Builder modify() {
		return new Builder(this);
	}

	@Override
	public CommandConsole append(String text) throws IOException {
		output.append(text);
		return this;
	}

	@Override
	public CommandConsole format(String fmt, Object... args) {
		try {
			// This override declares no IOException, so a failed write surfaces as an unchecked
			// IOError.
			output.append(String.format(fmt, args));
		} catch (IOException e) {
			throw new IOError(e);
		}
		return this;
	}

	@Override
	public String readLine(String fmt) {
		try {
			char[] line = input.readLine(fmt);
			return line == null ? null : new String(line);
		} catch (IOException e) {
			throw new IOError(e);
		}
	}

	@Override
	public TextSecret readPassword(String fmt) throws IOException {
		// A null means the input has ended, and it is reported as EOFException.
		char[] secret = input.readPassword(fmt);
		if (secret == null) {
			throw new EOFException();
		}
		return oracle.dbtools.core.secrets.Secrets.instance().of(secret, true);
	}

	@Override
	public String toString() {
		return "CommandConsole [recording=" + recording + "]";
	}

	private char[] reply(CommandPrompt<?> prompt, String text) throws IOException {
		char[] reply;
		// The order is recording, then secret input, then a plain line.
		if (recording != null) {
			reply = recording.next();
		} else if (prompt.isSecret()) {
			reply = input.readPassword(text);
		} else {
			reply = input.readLine(text);
		}
		if (reply == null) {
			throw new MissingCommandPromptValueException(prompt);
		}
		// A non-secret reply is trimmed, e.g. "  yes " becomes "yes"; a secret is kept exactly,
		// since spaces may belong to a password.
		return prompt.isSecret() ? reply : new String(reply).trim().toCharArray();
	}

	private static String text(CommandPrompt<?> prompt) {
		// A prompt without a message shows its name. A non-secret default is shown through the
		// PROMPT_DEFAULT pattern, so a secret default never appears; otherwise a colon is added
		// unless present, e.g. "Port" becomes "Port:".
		String message = prompt.message() == null ? prompt.name() : prompt.message().toString();
		Object defaultValue = prompt.defaultValue();
		if (defaultValue != null && !prompt.isSecret()) {
			return CommandMessages.format("PROMPT_DEFAULT", message, defaultValue);
		}
		return message.endsWith(":") ? message : message + ":";
	}

	private final Secrets secrets;
	private final Input input;
	private final Output output;
	private final CommandConsoleRecording recording;

	/**
	 * Builder of a console from another one.
	 */
	public static final class Builder {
		private Builder(CommandConsole console) {
			this.console = console;
			this.output = console.output;
		}

		public CommandConsole build() {
			return new CommandConsole(console.secrets, console.input, output, console.recording);
		}

		/**
		 * @param out where the output goes
		 */
		public Builder output(PrintTrait out) {
			this.output = text -> out.append(text);
			return this;
		}

		/**
		 * @param out where the output goes
		 */
		public Builder output(Appendable out) {
			this.output = text -> out.append(text);
			return this;
		}

		private final CommandConsole console;
		private Output output;
	}

	private interface Output {
		void append(String text) throws IOException;
	}

	private interface Input {
		/** @return the line, without its end, or null at the end of the input */
		char[] readLine(String prompt) throws IOException;

		/** @return the secret, or null at the end of the input */
		char[] readPassword(String prompt) throws IOException;
	}

	/**
	 * Every read reports the end of input.
	 */
	private static final Input NO_INPUT = new Input() {
		@Override
		public char[] readLine(String prompt) {
			return null;
		}

		@Override
		public char[] readPassword(String prompt) {
			return null;
		}
	};

	/**
	 * Input from a console; an end of input the console reports as an error is taken as no reply.
	 */
	private static final class ConsoleInput implements Input {
		ConsoleInput(Console console) {
			this.console = console;
		}

		@Override
		public char[] readLine(String prompt) {
			try {
				// An IOError caused by EOFException becomes an empty reply, which get turns into
				// the default or an empty value rather than a missing-reply exception.
				String line = console.readLine(prompt + " ");
				return line == null ? null : line.toCharArray();
			} catch (IOError e) {
				if (e.getCause() instanceof EOFException) {
					return new char[0];
				}
				throw e;
			}
		}

		@Override
		public char[] readPassword(String prompt) throws IOException {
			TextSecret secret;
			try {
				secret = console.readPassword(prompt + " ");
			} catch (EOFException e) {
				return new char[0];
			}
			// A null secret means no reply and leads to MissingCommandPromptValueException in
			// reply.
			return secret == null ? null : secret.map(char[]::clone);
		}

		private final Console console;
	}

	/**
	 * Input read a line at a time from a stream, writing the prompt first.
	 */
	private static final class StreamInput implements Input {
		StreamInput(Readable in, Output prompts) {
			// A Readable that is not a Reader is adapted, and one BufferedReader is kept for all
			// prompts, so lines it has read ahead are not lost between prompts.
			Reader reader = in instanceof Reader ? (Reader) in : ReadableReader.asReader(in);
			this.in = reader instanceof BufferedReader ? (BufferedReader) reader : new BufferedReader(reader);
			this.prompts = prompts;
		}

		@Override
		public char[] readLine(String prompt) throws IOException {
			prompts.append(prompt + " ");
			String line = in.readLine();
			return line == null ? null : line.toCharArray();
		}

		@Override
		public char[] readPassword(String prompt) throws IOException {
			// A password is read as a plain line, with its prompt written first.
			return readLine(prompt);
		}

		private final BufferedReader in;
		private final Output prompts;
	}
}
