/*
 * Wraps text into a StringBuilder at word boundaries, continuing from wherever the buffer's last
 * line ends, so a caller can write a padded name and then the wrapped description after it.
 */
package oracle.dbtools.cmdline;

/**
 * Appends text to a buffer wrapped at word boundaries to a fixed line width, with each wrapped
 * line indented, for aligned listings such as "name    description".
 */
public class FormattedLines {

	/**
	 * @param buffer the buffer appended to
	 */
	public FormattedLines(StringBuilder buffer) {
		this(buffer, WIDTH);
	}

	/**
	 * @param buffer the buffer appended to
	 * @param width  the line width
	 */
	public FormattedLines(StringBuilder buffer, int width) {
		this.buffer = buffer;
		this.width = width;
	}

	/**
	 * Appends the text from the current column of the buffer's last line, wrapping at spaces
	 * before the line width; each following line starts with {@code indent} spaces. A word longer
	 * than a line is not broken.
	 *
	 * @param text   the text
	 * @param indent the indent of the wrapped lines
	 */
	public void displayFormattedLine(String text, int indent) {
		// With no newline, lastIndexOf gives -1, so the column is the whole buffer length.
		int column = buffer.length() - (buffer.lastIndexOf(NEW_LINE) + 1);
		boolean lineStart = true;
		for (String word : text.trim().split("\\s+")) {
			if (word.isEmpty()) {
				continue;
			}
			// The first word on a line never wraps, so a word wider than the line runs past it.
			// Example with width 20, indent 4, starting at column 10: "alpha beta gamma" puts
			// alpha at 10 to 15, beta ends exactly at 20, and gamma (20+1+5=26) moves to a new
			// line starting at column 4.
			if (!lineStart && column + 1 + word.length() > width) {
				buffer.append(NEW_LINE);
				for (int i = 0; i < indent; ++i) {
					buffer.append(' ');
				}
				column = indent;
				lineStart = true;
			}
			if (!lineStart) {
				buffer.append(' ');
				++column;
			}
			buffer.append(word);
			column += word.length();
			lineStart = false;
		}
	}

	private final StringBuilder buffer;
	private final int width;

	private static final String NEW_LINE = "\n";
	private static final int WIDTH = 80;
}
