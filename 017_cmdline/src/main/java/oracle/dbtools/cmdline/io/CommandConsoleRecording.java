/*
 * Holds replies recorded ahead of time in a queue that CommandConsole drains one per prompt
 * through next. read passes every line of the file through Secrets.decrypt before queuing it. The
 * queue methods are synchronized, so a recording shared between threads hands out each reply once.
 */
package oracle.dbtools.cmdline.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import oracle.dbtools.common.secrets.Secrets;

/**
 * Replies recorded ahead of time, one a line, given to the prompts in the order they are asked. A
 * reply in the encrypted form of {@link Secrets} is decrypted. Used to run a command without a
 * person at the console.
 */
public final class CommandConsoleRecording {

	private CommandConsoleRecording(Deque<char[]> replies) {
		this.replies = replies;
	}

	/**
	 * @param secrets   decrypts the encrypted replies
	 * @param recording the file of replies, UTF-8, one a line
	 * @return the recording
	 * @throws IOException if the file cannot be read or a reply cannot be decrypted
	 */
	public static CommandConsoleRecording read(Secrets secrets, Path recording) throws IOException {
		List<String> lines = Files.readAllLines(recording, StandardCharsets.UTF_8);
		Deque<char[]> replies = new ArrayDeque<>();
		for (String line : lines) {
			// Each line becomes exactly one reply, in file order; an empty file gives a recording
			// whose first prompt raises MissingCommandPromptValueException.
			replies.add(secrets.decrypt(line));
		}
		return new CommandConsoleRecording(replies);
	}

	/**
	 * @return true if all the replies have been taken
	 */
	public synchronized boolean isEmpty() {
		return replies.isEmpty();
	}

	/**
	 * @return the next reply, or null when there is none left
	 */
	synchronized char[] next() {
		// poll gives null on an empty queue, which CommandConsole turns into a missing-reply
		// exception.
		return replies.poll();
	}

	@Override
	public synchronized String toString() {
		return "CommandConsoleRecording [replies left=" + replies.size() + "]";
	}

	private final Deque<char[]> replies;
}
