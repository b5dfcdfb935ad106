/*
 * Drives the APEX listener directly, with no connection: a command line is parsed and what the
 * listener writes to the context's output is captured. One test generates an application,
 * validates it, breaks a page and validates it again. The others build an APEXlang document state
 * over a file and check completion and offsets.
 */
package oracle.dbtools.extension.apex.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ServiceLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.extension.SQLCLService;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangApplicationState;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangCompletionItem;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangDocumentState;
import oracle.dbtools.extension.apex.core.apexlang.APEXLangFeatureOverride;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * The APEX command, found as the SQL command line finds its extensions, generates an application
 * and validates it, with no connection; the editor support completes a value.
 */
class ApexCommandTest {

	@TempDir
	Path dir;

	@Test
	void generatesAnApplicationAndValidatesIt() throws Exception {
		// findFirst takes whichever service the loader lists first; the name check fails if that
		// is not the APEX one.
		SQLCLService service = ServiceLoader.load(SQLCLService.class).findFirst().orElseThrow();
		assertEquals("APEX", service.getExtensionName());
		CommandListener apex = service.getCommandListener().getDeclaredConstructor().newInstance();
		// APEXlang support is switched on through its override before any command runs.
		APEXLangFeatureOverride.setApexLangEnabledOverride(true);
		assertTrue(run(apex, "apex generate -dir " + dir + " -alias hr").startsWith("Created the files of the application in "));
		assertEquals("The APEXlang sources are valid.", run(apex, "apex validate -input " + dir.resolve("hr")).trim());
		Path page = dir.resolve("hr/pages/p00001-home.apx");
		// Capitalizing the value breaks the lower-case rule, so the second validation reports the
		// file, line, column and rule code.
		Files.writeString(page, Files.readString(page).replace("mode: normal", "mode: Modal"));
		assertEquals("The APEXlang sources have errors:\n  pages/p00001-home.apx, line 4, column 10: "
				+ "The value Modal must be written in lower case. (VALUE_NOT_LOWERCASE)", run(apex, "apex validate -input " + dir.resolve("hr")).trim());
		// The short forms ax, val and -i are accepted, and a missing input is reported as output
		// text, not as an exception.
		assertEquals("The input " + dir.resolve("none.apx") + " does not exist.", run(apex, "ax val -i " + dir.resolve("none.apx")).trim());
	}

	@Test
	void aPlainValueIsCompletedWithSubstitutionsOnly() throws Exception {
		String page = "page 1 (\n    name: Home\n    title: &APP_U\n)\n";
		Path file = Files.writeString(dir.resolve("p00001-home.apx"), page);
		APEXLangDocumentState doc = new APEXLangApplicationState(dir).newDocumentState(page, 1, file.toUri(), System.getLogger("apex"));
		// The offset falls just after &APP_U, six characters past its start, and only names
		// starting APP_U are offered, each ending in a dot.
		assertEquals(List.of("APP_UNIQUE_PAGE_ID.", "APP_USER."),
				doc.getCompletionItems(page.indexOf("&APP_U") + 6).stream().map(APEXLangCompletionItem::insertText).sorted().toList());
	}

	@Test
	void theEmptyLineAfterTheLastNewlineHasAnOffset() throws Exception {
		String page = "page 1 (\n    name: Home\n)\n";
		Path file = Files.writeString(dir.resolve("p00001-home.apx"), page);
		APEXLangDocumentState doc = new APEXLangApplicationState(dir).newDocumentState(page, 1, file.toUri(), System.getLogger("apex"));
		assertEquals(page.length(), doc.getOffset(4, 0));
	}

	private static String run(CommandListener apex, String line) throws Exception {
		// Each run gets a fresh context whose output goes to a byte buffer that is read back as
		// UTF-8. The assertion also requires the listener to claim the command.
		ScriptRunnerContext ctx = new ScriptRunnerContext();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.setOutputStreamWrapper(out);
		assertTrue(apex.handleEvent(null, ctx, new ScriptParser(line).next()));
		return out.toString(StandardCharsets.UTF_8);
	}
}
