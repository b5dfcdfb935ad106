/*
 * Validates a tnsnames file by parsing its entries with a SyntaxErrorReporter installed as the
 * parser's error handler. Each entry that parses is printed with its one-based position range, and
 * a final line reports how many entries were validated and how many errors were reported. Error
 * reports go to the error Printable; entry lines and the summary go to output. main sends both to
 * standard output. entryCount is never reset, so it accumulates across repeated validate calls on
 * one instance.
 */
package oracle.dbtools.core.tns;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import oracle.dbtools.core.io.Printable;

/**
 * Validates a TNS file and shows its entries
 */
public class TnsValidate
{
    private final Printable output;
    private final Printable error;
    /**
     * Counts only entries whose value parsed without throwing.
     */
    private int entryCount;

    private TnsValidate(Builder builder)
    {
        this.error = builder.error;
        this.output = builder.output;
    }

    public static TnsValidate of(Appendable output, Appendable error)
    {
        return TnsValidate.builder().output(output).error(error).build();
    }

    public static void main(String... args) throws Exception
    {
        Path path = Paths.get(args[0]);
        TnsValidate validator = TnsValidate.of(System.out, System.out);
        validator.validate(path);
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public void validate(Path path) throws IOException
    {
        // Files.isRegularFile is false for directories and for paths that do not exist, so both
        // are treated as a folder expected to hold tnsnames.ora.
        boolean isFile = Files.isRegularFile(path);
        Path folder = isFile ? path.getParent() : path;
        Path file = isFile ? path : path.resolve("tnsnames.ora");

        validate(folder, file);
    }

    public void validate(Path folder, Path file) throws IOException
    {
        // The reporter is created for the file being validated, so errors located in that file are
        // shown with its own lines.
        SyntaxErrorReporter errorReporter = SyntaxErrorReporter.of(error, file);

        OracleConfiguration.Parser parser = OracleConfiguration.Parser.builder(folder)
                .errorHandler(errorReporter)
                .build();

        try (EntryStream entries = parser.readEntries(file)) {
            // If valueAsConfiguration throws, the increment and summary below are skipped for that
            // entry.
            entries.forEach(entry -> {
                // Parsing the value throws its syntax error, which forEach hands to the reporter.
                entry.valueAsConfiguration();
                entryCount++;
                summarize(entry);
            });
        }

        summary(errorReporter.fileErrorCount());
    }

    private void summary(Map<URI, Integer> errorCounts)
    {
        // Summing from the identity 0 gives 0 when no errors were reported; counts of 2 and 1 for
        // two files give 3.
        Integer totalErrorCount = errorCounts.values().stream().reduce(0, Integer::sum);
        output.format("Validated %d entries, finding %d errors", entryCount, totalErrorCount);
    }

    private void summarize(OracleConfiguration.Entry entry)
    {
        OracleConfiguration.Position start = entry.start();
        OracleConfiguration.Position end = entry.end();

        // Entries lacking a start or end position print nothing but have already been counted.
        if (start != null && end != null)
        {
            String range = start.plus(1, 1) + "-" + end.plus(1, 1);

            // An entry with several names prints one line per name, each with the same range and
            // value.
            for (String name : entry.names()) {
                output.println(range + " " + name + " = " + entry.valueAsString(true));
            }
        }
    }

    public static final class Builder
    {
        private Printable error;
        private Printable output;

        private Builder()
        {
        }

        public Builder error(Appendable error) {
            this.error = Printable.of(error);
            return this;
        }

        public Builder output(Appendable output) {
            this.output = Printable.of(output);
            return this;
        }

        public TnsValidate build() {
            return new TnsValidate(this);
        }
    }

}
