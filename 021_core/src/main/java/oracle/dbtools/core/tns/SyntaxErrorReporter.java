package oracle.dbtools.core.tns;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import oracle.dbtools.core.io.Printable;

/**
 * A handler meant to be used as a parser "error handler".
 *
 * Reports {@code SyntaxError} to "output" as they
 * happen but also accumulates a count of errors by the location
 * {@code URI}.
 */
public class SyntaxErrorReporter implements Consumer<OracleConfigurationSyntaxException> {
    /**
     * Used as the fallback location when a SyntaxError carries none.
     */
    private final URI location;
    private final Printable output;
    private final IntFunction<String> lines;
    /**
     * Insertion-ordered so files appear in the order their first error was reported.
     */
    private final Map<URI, Integer> fileErrorCount;

    private static final String UNREADABLE_LINE = "Unreadable line";

    private SyntaxErrorReporter(
        Printable output,
        URI location,
        IntFunction<String> lines) {
        this.output = output;
        this.location = location;
        this.lines = lines;
        this.fileErrorCount = new LinkedHashMap<>();
    }

    /**
     * Returns a map of {@code URI} to accumulated errors for that location
     * @return the accumulated error by {@code URI} map
     */
    public Map<URI, Integer> fileErrorCount() {
        return this.fileErrorCount;
    }

    /**
     * Creates a new instance to report errors to "output".
     * @param output the destination for textual errors
     * @param file the file in error
     * @return a new instance
     */
    public static SyntaxErrorReporter of(Appendable output, Path file) {
        return of(output, file, StandardCharsets.UTF_8);
    }

    /**
     * Creates a new instance to report errors to "output".
     * @param output the destination for textual errors
     * @param file the file in error
     * @param charset the {@code Charset} of the data
     * @return a new instance
     */
    public static SyntaxErrorReporter of(Appendable output, Path file, Charset charset) {
        // Lines are read eagerly here, so later changes to the file are not seen by the reporter.
        URI location = file.toUri();
        List<String> lines;

        try {
            // Fall back to the default charset, then to a placeholder line
            lines = Files.readAllLines(file, charset);
        }
        catch (IOException e) {
            try {
                lines = Files.readAllLines(file, Charset.defaultCharset());
            }
            catch (IOException e2) {
                // Every line is reported with the placeholder text.
                return of(output, location, lineIndex -> UNREADABLE_LINE);
            }
        }

        return of(output, location, lines::get);
    }

    /**
     * Creates a new instance to report errors to "output".
     * @param output the destination for textual errors
     * @param location the file in error
     * @param lines the facility to read the file lines in error
     * @return a new instance
     */
    public static SyntaxErrorReporter of(Appendable output, URI location, IntFunction<String> lines) {
        return new SyntaxErrorReporter(Printable.of(output), location, lines);
    }

    @Override
    public void accept(OracleConfigurationSyntaxException error) {
        OracleConfiguration.SyntaxError syntaxError = error.error();
        // Positions are zero-based here; they are shifted to one-based only for display.
        int lineNumber = syntaxError.position().line();
        // The error's own location wins over the reporter's, so included files are counted
        // separately and their own lines are echoed.
        URI uri = syntaxError.location() == null ? location : syntaxError.location();
        IntFunction<String> lines = uri.equals(location) ? this.lines : of(output, Paths.get(uri)).lines;

        // Collect the line prior to the error
        // unless there is none
        String lineBeforeError =
            lineNumber == 0
                ? null
                : lines.apply(lineNumber - 1);

        // Collect the line in error
        String errorLine =
            lines.apply(lineNumber);

        Integer existingErrorCount =
            fileErrorCount.get(uri);

        // Print the filename on first error occurrence
        if (existingErrorCount == null) {
            output.println(uri.getPath());
            fileErrorCount.put(uri, 1);
        }
        else {
            // Otherwise increment the count
            fileErrorCount.put(uri, existingErrorCount + 1);
        }

        // Converts to one-based for display, e.g. stored (0,4) prints as (1,5).
        OracleConfiguration.Position position =
            syntaxError.position().plus(1, 1);
        CharSequence message =
            syntaxError.message();

        output.println(position + " " + message);

        if (lineBeforeError != null) {
            output.indent(2);
            output.println(lineBeforeError);
        }

        output.indent(2);
        output.println(errorLine);

        // Print a caret under the specific token in error
        output.indent(2);
        // column() is one-based after plus, so one is subtracted to land the caret under the
        // offending character.
        output.indent(position.column() - 1);
        output.println("^");

        // Encoding errors are reported and then rethrown to stop parsing, since later lines would
        // not decode reliably either.
        if (error instanceof OracleConfigurationFileEncodingException) {
            throw error;
        }
    }
}
