/*
 * Writes text and formatted lines to an output through append, the one write method the others
 * build on. The of factory adapts any Appendable and flushes after every append when the output is
 * Flushable, so each piece shows at once on a console.
 */
package oracle.dbtools.common.util;

import java.io.Flushable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;

import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Printing text to an output, such as the console of the command line.
 */
public interface PrintTrait {

	/**
	 * Writes the text as it is.
	 */
	PrintTrait append(String text) throws IOException;

	/**
	 * Writes the text formatted by {@link String#format(String, Object...)}.
	 */
	PrintTrait printf(String fmt, Object... args);

	/**
	 * Writes the text formatted by {@link String#format(String, Object...)}, then a line
	 * separator.
	 */
	default PrintTrait println(String fmt, Object... args) throws IOException {
		append(String.format(fmt, args));
		// Text and separator go in two appends, so an output from of is flushed twice per line.
		return append(System.lineSeparator());
	}

	/**
	 * Writes the text in the default locale, then a line separator.
	 */
	default PrintTrait println(Translatable text) throws IOException {
		append(text.toString());
		return append(System.lineSeparator());
	}

	/**
	 * @return a print trait writing to the output, flushing it after each write when it can be
	 *         flushed
	 */
	static PrintTrait of(final Appendable out) {
		// A null output fails here, at creation, not on the first write.
		Objects.requireNonNull(out);
		return new PrintTrait() {
			@Override
			public PrintTrait append(String text) throws IOException {
				out.append(text);
				flush();
				return this;
			}

			@Override
			public PrintTrait printf(String fmt, Object... args) {
				try {
					return append(String.format(fmt, args));
				} catch (IOException e) {
					// printf declares no IOException, so a failed write comes out as
					// UncheckedIOException.
					throw new UncheckedIOException(e);
				}
			}

			private void flush() throws IOException {
				if (out instanceof Flushable) {
					((Flushable) out).flush();
				}
			}

			@Override
			public String toString() {
				// For an output such as a StringBuilder, this gives the text written so far.
				return out.toString();
			}
		};
	}
}
