/*
 * Wraps any Appendable so text can be written in chains without handling IOException: every write
 * goes through print, which turns an IOException into UncheckedIOException and returns this. The
 * Appendable methods also go through print, so a Printable can be handed to code that expects an
 * Appendable.
 */
package oracle.dbtools.core.io;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Writes text lines to an {@link Appendable}. I/O failures are raised as {@link UncheckedIOException}.
 */
public final class Printable implements Appendable {

    private final Appendable output;

    private Printable(Appendable output) {
        this.output = output;
    }

    /**
     * @return a {@code Printable} writing to {@code output}
     */
    public static Printable of(Appendable output) {
        // An existing Printable is reused rather than wrapped again, so output does not pass
        // through two layers.
        return output instanceof Printable ? (Printable) output : new Printable(output);
    }

    /**
     * Writes the text followed by a line break.
     */
    public Printable println(CharSequence text) {
        // Uses the platform line separator, so the output differs between Windows and other
        // systems.
        return print(text).print(System.lineSeparator());
    }

    /**
     * Writes the text.
     */
    public Printable print(CharSequence text) {
        try {
            output.append(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    @Override
    public Printable append(CharSequence text) {
        return print(text);
    }

    @Override
    public Printable append(CharSequence text, int start, int end) {
        return print(text == null ? "null" : text.subSequence(start, end));
    }

    @Override
    public Printable append(char c) {
        return print(String.valueOf(c));
    }

    /**
     * Writes {@code count} spaces; nothing when {@code count} is not positive.
     */
    public Printable indent(int count) {
        // The guard is needed because String.repeat throws IllegalArgumentException for a negative
        // count.
        return count > 0 ? print(" ".repeat(count)) : this;
    }

    /**
     * Writes the text made by {@link String#format(String, Object...)}.
     */
    public Printable format(String format, Object... args) {
        // String.format uses the default locale, so numbers may be written with local separators.
        return print(String.format(format, args));
    }
}
