package oracle.dbtools.common.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOError;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * <p>
 * This class is a drop-in replacement for {@link java.io.Console}.
 * </p>
 * <p>
 * Use {@link #instance()} to retrieve the instance.
 * </p>
 *
 * @see {@link #instance()}
 */
public abstract class Console implements PrintTrait, PrintToCommandLine {
    /**
     * Writes a formatted String to the associated output stream.
     *
     * @param text format processed by standard {@link String#format(String, Object...)} with no
     *             arguments.
     * @see {@link #format(String, Object...)}
     */
    public void format(String text) {
        // Passes an explicit empty argument array so the call binds to the abstract varargs
        // overload; the text is still parsed as a format, so a literal '%' must be written as
        // "%%".
        format(text, new Object[0]);
    }

    /**
     * Writes a formatted String to the associated output stream.
     *
     * @param fmt  format processed by standard {@link String#format(String, Object...)}.
     * @param args Arguments to substitute into format as defined by java.string.format
     * @return this
     */
    public abstract Console format(String fmt, Object... args);

    @Override
    public Console printf(String fmt, Object... args) {
        // Delegates to format so that subclasses only need to override format to change how output
        // is written.
        return format(fmt, args);
    }

    /**
     * Writes a prompt then read a string from the associated input stream.
     *
     * @param fmt prompt formatted using {@link #format(String, Object...)}.
     * @return The text read from the associated input stream.
     */
    public abstract String readLine(String fmt);

    /**
     * Writes a prompt and read a secret from the associated input stream.
     *
     * @param fmt the prompt
     * @return TextSecret
     * @throws java.io.IOException
     */
    @SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	public abstract TextSecret readPassword(String fmt) throws IOException;

    /**
     * Helper for platform implementors
     * Read a secret from the standard input stream a byte at a time.
     *
     * @return TextSecret
     * @throws IOException
     */
    @SuppressWarnings({ "unused", "unchecked", "rawtypes" })
	protected TextSecret readSecret() throws IOException {
        // The characters are buffered one at a time because the length of the secret is not known
        // until the line ends.
        List<Character> charList = new ArrayList<Character>();

        while (true) {
            // Reads raw bytes from System.in, not the reader of a StreamConsole, so every caller
            // of this helper takes the secret from standard input.
            int b = System.in.read();

            // Stops at end of stream or at LF; the LF itself is never stored.
            if (b == -1 || b == '\n')
                break;

            // ascii to char
            charList.add((char)b);
        }

        // An empty secret is treated as end of input, so a blank line and a closed stream give the
        // same EOFException.
        if (charList.isEmpty())
            throw new EOFException();

        // Drops a trailing CR so that CRLF input such as "abc\r\n" yields "abc".
        if (charList.get(charList.size() - 1) == '\r')
            charList.remove(charList.size() - 1);
        char[] secret = new char[charList.size()];
        for (int i = 0; i < charList.size(); i++) {
            secret[i] = charList.get(i);
        }
        // Overwrites the boxed characters with zeros once they have been copied into the array.
        Collections.fill(charList, (char)0);
        // The char array is handed to SecretsUtil together with the flag true.
        return SecretsUtil.toTextSecret(secret, true);
    }

    /**
     * Returns the shared instance of the class.
     *
     * @return {@link oracle.dbtools.common.util.Console} or null.
     */
    public static Console instance() {
        // Returns null when the system console was chosen but System.console() returned null at
        // the moment createConsole ran.
        return INSTANCE;
    }

    /**
     * Return a new {@link oracle.dbtools.common.util.Console} using the supplied input and output streams.
     *
     * @param input,  {@link Readable}
     * @param output, {@link Appendable}, {@link java.io.PrintWriter}
     * @return {@link oracle.dbtools.common.util.Console}
     */
    public static final Console using(Readable input, Appendable output) {
        return new StreamConsole(input, output);
    }

    /**
     * Return a new {@link oracle.dbtools.common.util.Console} using the supplied input and output streams.
     * <p>
     * Note: this method is most suited for using an input stream. When using with a String as input prefer
     * {@link #using(String)} to allow access to the recorded output stream
     * </p>
     *
     * @param input,  {@link Reader}, {@link StringReader}, {@link InputStreamReader}
     * @param output, {@link Appendable}, {@link java.io.PrintWriter}
     * @return {@link oracle.dbtools.common.util.Console}
     */
    public static final Console using(Reader input, Appendable output) {
        return new StreamConsole(input, output);
    }

    @Override
    public void printToCommandLine(String text) throws IOException {
        // Doubles every '%' because println formats its text; without this, "50%" would be read as
        // a format specifier.
        println(text.replaceAll("%", "%%"));
    }

    @Override
    public void printToCommandLine(Translatable text) throws IOException {
        println(text);
    }

    /**
     * Create a new {@link Console.RecordingConsole} containing the provided <code>input</code>.
     *
     * @param input {@link String}
     * @return {@link Console.RecordingConsole}
     */
    public static final RecordingConsole using(String input) {
        return new RecordingConsole(new StringReader(input));
    }

    private static Console createConsole() {
        java.io.Console c = System.console();
        // System.console() is queried again here, so the instance can be null even though
        // NO_CONSOLE was false earlier.
        return c == null ? null : new SystemConsole(c);
    }

    private static Console createStandard() {
        // Creates the writer with auto-flush enabled; each method below also flushes explicitly,
        // so output appears before any read of System.in.
        final PrintWriter pw = new PrintWriter(System.out, true);
        return new Console() {
            @Override
            public Console append(String text) throws IOException {
                pw.append(text).flush();
                return this;
            }

            @Override
            public void format(String fmt) {
                // Goes straight to the writer and, unlike the base format(String), never passes
                // through the varargs overload.
                pw.format(fmt).flush();
            }

            @Override
            public Console format(String fmt, Object... args) {
                pw.format(fmt, args).flush();
                return this;
            }

            @Override
            public Console printf(String fmt, Object... args) {
                pw.printf(fmt, args).flush();
                return this;
            }

            @Override
            public String readLine(String fmt) {
                // Writes the prompt without a trailing newline, so the reply is typed on the same
                // line as the prompt.
                format(fmt);
                try {
                    return readLine();
                } catch (IOException e) {
                    // IOException is wrapped in an unchecked IOError because readLine(String)
                    // declares no checked exceptions; end of stream therefore also surfaces as an
                    // IOError.
                    throw new IOError(e);
                }
            }

			@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
			@Override
            public TextSecret readPassword(String fmt)
                    throws IOException /*
                                        * NOTE: this interface declares java.io.Console.readPassword(String, Object...)
                                        * throws IOError
                                        */ {
                format(fmt);
                try {
                    TextSecret pwd = readSecret();
                    return pwd;
                } catch (IOException e) {
                    // Only end of input is turned into a user-facing message; every other I/O
                    // failure is wrapped in IOError.
                    if (e instanceof EOFException)
                        throw new IOException(CommonMessages.getString("ERR_READ_MISSING_PASSWORD"));

                    throw new IOError(e);
                }
            }

            private String readLine() throws IOException, EOFException {
                // reads bytes directly from System.in
                ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
                int b;
                while (true) {
                    b = System.in.read();
                    if (b == -1 || b == '\n')
                        break;
                    lineBuffer.write(b);
                }

                // The bytes are decoded with the platform default charset.
                byte[] line = lineBuffer.toByteArray();

                int len = line.length;
                // Only end of stream with nothing read ends in EOFException; a blank line is "".
                if (len == 0 && b == -1) {
                    throw new EOFException();
                }

                if (len > 0 && line[len - 1] == '\r') {
                    len--;
                }

                return new String(line, 0, len);
            }

        };
    }

    /**
     * These three fields must stay after the static methods they call; INSTANCE is assigned by the
     * initializer based on NO_CONSOLE and USE_STANDARD.
     */
    private static final boolean NO_CONSOLE = null == System.console();
    private static final Boolean USE_STANDARD = Boolean
            .getBoolean("oracle.dbtools.common.util.Console.USE_STANDARD");
    /**
     * Falls back to the System.out-based console whenever the system property is set to "true" or
     * no system console exists.
     */
    private static final Console INSTANCE = USE_STANDARD || NO_CONSOLE ? createStandard() : createConsole();

    /**
     * Console created from another console that records the output for later retrieval.
     *
     * @see {@link #toString()}
     * @see {@link Console#using(String)}
     */
    public static class RecordingConsole extends Console {
        private final StringBuilder output = new StringBuilder();
        private final StreamConsole target;

        private RecordingConsole(Reader input) {
            // All output goes to the StringBuilder, so toString returns everything written so far,
            // prompts included.
            this.target = new StreamConsole(input, output);
        }

        @Override
        public RecordingConsole append(String text) throws IOException {
            target.append(text);
            return this;
        }

        @Override
        public RecordingConsole format(String fmt, Object... args) {
            target.format(fmt, args);
            return this;
        }

        @Override
        public String readLine(String fmt) {
            return target.readLine(fmt);
        }

    
		@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
		@Override
        public TextSecret readPassword(String fmt) throws IOException {
            // The secret itself comes from the string given to using(String).
            return target.readPassword(fmt);
        }

        /**
         * @return All of the output that was written to this instance of {@link Console.RecordingConsole}
         */
        @Override
        public String toString() {
            return output.toString();
        }

    }

    private static class StreamConsole extends Console {
        private final Formatter formatter;
        private final Reader input;

        /**
         * Constructs a new instance using the provided <code>in</code> and <code>out</code>.
         *
         * @param in  {@link Readable}
         * @param out {@link Appendable}
         */
        StreamConsole(Readable in, Appendable out) {
            this(ReadableReader.asReader(in), out);
        }

        /**
         * Constructs a new instance using the provided <code>in</code> and <code>out</code>.
         *
         * @param in  {@link Reader}
         * @param out {@link Appendable}
         */
        StreamConsole(Reader in, Appendable out) {
            // Every formatted write goes through this Formatter, so text passed to append is also
            // parsed as a format.
            this.formatter = new Formatter(out);
            this.input = in;
        }

        @Override
        public StreamConsole append(String text) throws IOException {
            formatter.format(text).flush();
            return this;
        }

        @Override
        public StreamConsole format(String fmt, Object... args) {
            // Ends each format call with a newline, so prompts from readLine and readPassword
            // appear on a line of their own.
            formatter.format(fmt, args).format("\n").flush();
            return this;
        }

        @Override
        public String readLine(String fmt) {
            format(fmt);
            try {
                return readLine();
            } catch (IOException e) {
                throw new IOError(e);
            }
        }

		@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
		@Override
        public TextSecret readPassword(String fmt) throws IOException {
            // The secret is read from input, the same stream used by readLine.
            format(fmt);
            try {
                TextSecret pwd = SecretsUtil.toTextSecret(readLine().toCharArray(), true);
                return pwd;
            } catch (IOException e) {
                if (e instanceof EOFException)
                    throw new IOException(CommonMessages.getString("ERR_READ_MISSING_PASSWORD"));

                throw new IOError(e);
            }
        }

        private String readLine() throws IOException, EOFException {
            StringBuilder lineBuffer = new StringBuilder();
            while (true) {
                int b = input.read();
                if (b == -1 || b == '\n')
                    break;
                // Each char read is kept as it is, with no byte decoding, since a Reader already
                // yields chars.
                lineBuffer.append((char) b);
            }

            int len = lineBuffer.length();
            if (len == 0) {
                throw new EOFException();
            }

            // Removes a trailing CR so that CRLF input yields the same text as LF input.
            if (lineBuffer.charAt(len - 1) == '\r') {
                lineBuffer.deleteCharAt(len - 1);
            }

            return lineBuffer.toString();
        }

    }

    private static final class SystemConsole extends Console {
        private final java.io.Console c;

        private SystemConsole(java.io.Console c) {
            this.c = c;
        }

        @Override
        public SystemConsole append(String text) throws IOException {
            // The text is still parsed as a format by java.io.Console, so a literal '%' must be
            // written as "%%".
            c.format(text);
            return this;
        }

        @Override
        public void format(String text) {
            c.format(text);
        }

        @Override
        public SystemConsole format(String fmtGiven, Object... args) {
            c.format(fmtGiven, args);
            return this;
        }

        @Override
        public SystemConsole printf(String fmtGiven, Object... args) {
            c.printf(fmtGiven, args);
            return this;
        }

        @Override
        public String readLine(String string) {
            return c.readLine(string);
        }


		@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
		@Override
        public TextSecret readPassword(java.lang.String format) throws IOException {
            // java.io.Console.readPassword returns null at end of stream; that value is passed on
            // unchanged.
            char[] password = c.readPassword(format);
            return SecretsUtil.toTextSecret(password, true);
        }

    }

}
