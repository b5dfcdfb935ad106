/*
 * Line-to-offset helpers.
 */
package oracle.arbori.util;

/**
 * Line positions of a text.
 */
public final class CharOffsets {
	private CharOffsets() {
	}

	/** The offsets of the line breaks of the text. */
	public static int[] lineMap(String text) {
		return oracle.dbtools.util.Service.lineMap(text);
	}

	/** The offset where a line (from 0) begins, given the line map of the text. */
	public static int lineNo2CharPos0(int[] lineMap, int line) {
		return line == 0 ? 0 : lineMap[line - 1] + 1;
	}
}
