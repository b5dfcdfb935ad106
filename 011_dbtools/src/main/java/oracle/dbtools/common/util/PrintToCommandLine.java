package oracle.dbtools.common.util;

import java.io.IOException;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Prints whole lines of text to the command line.
 */
public interface PrintToCommandLine {
	/**
	 * Prints the text, taken literally, and a line separator.
	 */
	void printToCommandLine(String text) throws IOException;

	/**
	 * Prints the text in the default locale and a line separator.
	 */
	void printToCommandLine(Translatable text) throws IOException;
}
