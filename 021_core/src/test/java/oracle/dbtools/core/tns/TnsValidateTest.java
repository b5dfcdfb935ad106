/*
 * Runs TnsValidate and OracleConfiguration.Parser over tnsnames files written into a JUnit temp
 * folder. TnsValidate writes each good entry to the out builder with a start and end position,
 * then a count summary; errors go to the err builder as the file path, a one-based position and
 * message, the preceding and failing lines indented by two spaces, and a caret line. The parser
 * tests check that IFILE includes are resolved against the builder's folder, that a bad entry goes
 * to the error handler while later entries are still read, that bare carriage returns end entries,
 * and that a platform charset is used for non-UTF-8 input.
 */
package oracle.dbtools.core.tns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TnsValidateTest {

    /**
     * The validator prints each entry on one line, so the multi-line ORCL written in the first
     * test must come out exactly as this text.
     */
    private static final String ORCL = "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=orcl)))";
    private static final String EXTRA = "(DESCRIPTION=(ADDRESS=(PROTOCOL=TCP)(HOST=db2)(PORT=1522))(CONNECT_DATA=(SID=x)))";

    @TempDir
    Path folder;

    private Path write(String name, String content) throws IOException {
        return Files.writeString(folder.resolve(name), content);
    }

    @Test
    void validatesFileWithIncludesListsEntriesAndReportsErrorPosition() throws IOException {
        write("extra.ora", "EXTRA = " + EXTRA + "\n");
        Path tnsnames = write("tnsnames.ora", "ORCL =\n  (DESCRIPTION =\n    (ADDRESS = (PROTOCOL = TCP)(HOST = db1)(PORT = 1521))\n"
                + "    (CONNECT_DATA = (SERVICE_NAME = orcl)))\n"
                + "IFILE = extra.ora\n"
                + "BAD = (DESCRIPTION=(ADDRESS=(HOST=\"db\n3\")))\n");
        StringBuilder out = new StringBuilder();
        StringBuilder err = new StringBuilder();

        TnsValidate.of(out, err).validate(tnsnames);

        assertTrue(out.toString().contains("[1:1]-[4:44] ORCL = " + ORCL), out.toString());
        assertTrue(out.toString().contains("[1:1]-[1:90] EXTRA = " + EXTRA), out.toString());
        // The summary is the final text of out, with nothing written after it.
        assertTrue(out.toString().endsWith("Validated 3 entries, finding 1 errors"), out.toString());
        // the quoted host runs past the end of line 6: reported one-based, with the line and a caret
        List<String> lines = err.toString().lines().collect(Collectors.toList());
        assertEquals(tnsnames.toUri().getPath(), lines.get(0));
        assertTrue(lines.get(1).startsWith("[6:37] Character: "), lines.get(1));
        assertEquals("  BAD = (DESCRIPTION=(ADDRESS=(HOST=\"db", lines.get(lines.size() - 2));
        assertEquals(" ".repeat(2 + 36) + "^", lines.get(lines.size() - 1));
    }

    @Test
    void echoesTheLinesOfTheIncludedFileInError() throws IOException {
        Path extra = write("extra.ora", "EXTRA = " + EXTRA + "\nORCL = " + ORCL + "\nIFILE = missing.ora\n");
        Path tnsnames = write("tnsnames.ora", "IFILE = extra.ora\n");
        StringBuilder err = new StringBuilder();

        TnsValidate.of(new StringBuilder(), err).validate(tnsnames);

        // Column 9 is the first character after the 8 of "IFILE = "; the error is reported against
        // the included file's path, and the echo shows the line before the failing one.
        assertEquals(List.of(extra.toUri().getPath(), "[3:9] File does not exist: missing.ora", "  ORCL = " + ORCL,
                "  IFILE = missing.ora", " ".repeat(2 + 8) + "^"), err.toString().lines().collect(Collectors.toList()));
    }

    @Test
    void reportsEntryMissingItsClosingParenthesis() throws IOException {
        // BAD opens three parentheses and closes two, and its line is 37 characters long.
        Path tnsnames = write("tnsnames.ora", "ORCL = " + ORCL + "\nBAD = (DESCRIPTION=(ADDRESS=(HOST=h))\nEXTRA = " + EXTRA + "\n");
        StringBuilder out = new StringBuilder();
        StringBuilder err = new StringBuilder();

        TnsValidate.of(out, err).validate(tnsnames);

        // BAD is left out of both the listing and the count, while ORCL and EXTRA around it are
        // still validated.
        assertTrue(out.toString().endsWith("Validated 2 entries, finding 1 errors"), out.toString());
        assertTrue(!out.toString().contains("BAD"), out.toString());
        assertTrue(err.toString().contains("[2:37] Unbalanced parentheses"), err.toString());
    }

    @Test
    void parserReadsIncludedEntriesAndHandsBadEntryToErrorHandler() throws IOException {
        write("extra.ora", "EXTRA = " + EXTRA + "\n");
        Path tnsnames = write("tnsnames.ora", "ORCL = " + ORCL + "\nBAD = (DESCRIPTION=(ADDRESS=(HOST=h))\nIFILE = extra.ora\n");
        List<OracleConfigurationSyntaxException> errors = new ArrayList<>();

        OracleConfiguration configuration = OracleConfiguration.Parser.builder(folder)
                .errorHandler(errors::add).build().readConfiguration(tnsnames);

        assertEquals(List.of("ORCL", "EXTRA"), configuration.elements().stream()
                .map(e -> e.name().toString()).collect(Collectors.toList()));
        // Index 1 is EXTRA from the included file; then come its DESCRIPTION, that node's ADDRESS,
        // and the ADDRESS's second child, which after PROTOCOL is HOST.
        OracleConfiguration port = configuration.get(1).get(0).get(0).get(1);
        assertEquals("HOST", port.name().toString());
        assertEquals("db2", port.value());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof OracleConfigurationUnbalancedParensException, errors.toString());
        assertEquals(OracleConfiguration.Position.of(1, 36), errors.get(0).error().position());
    }

    @Test
    void entriesEndedByCarriageReturnsKeepTheirNames() {
        // Only carriage returns separate the entries, with no line feeds.
        OracleConfiguration configuration = OracleConfiguration.of("ORCL = " + ORCL + "\rEXTRA = " + EXTRA + "\r");

        assertEquals(List.of("ORCL", "EXTRA"), configuration.elements().stream()
                .map(e -> e.name().toString()).collect(Collectors.toList()));
    }

    @Test
    void fileNotInUtf8IsReadOnceInThePlatformCharset() throws IOException {
        StringBuilder content = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            content.append("DB").append(i).append(" = ").append(ORCL).append('\n');
        }
        content.append("CAF\u00c9 = ").append(EXTRA).append('\n');
        // In ISO-8859-1 the É is a single byte that is not valid UTF-8 on its own, so the file
        // cannot be read as UTF-8; it follows 200 ASCII entries.
        Path tnsnames = Files.write(folder.resolve("tnsnames.ora"), content.toString().getBytes(StandardCharsets.ISO_8859_1));

        OracleConfiguration configuration = OracleConfiguration.Parser.builder(folder)
                .platformCharset(StandardCharsets.ISO_8859_1).build().readConfiguration(tnsnames);

        // 200 DB entries plus CAFÉ give 201, and the last name must come back intact from the
        // fallback charset.
        assertEquals(201, configuration.elements().size());
        assertEquals("CAF\u00c9", configuration.get(200).name().toString());
    }
}
