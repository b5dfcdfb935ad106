/*
 * Builds a two-level command tree, a base TOOL type with an EXPORT subcommand holding a required
 * number option, a flag and an option limited to two values with a default, then checks parsing,
 * error reporting and the help page made from the same tree.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.StringEnum;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ToUpperCase;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.number.BigDecimalTransformer;

class ParserTest {

	enum Symbol implements Id {
		TOOL, EXPORT, APP_ID, SPLIT, KIND
	}

	@SuppressWarnings("unchecked")
	private static Type type() {
		// APP_ID must be given, and the transformer turns its text into a BigDecimal, so 100 is
		// compared as new BigDecimal(100).
		Option<BigDecimal> appId = Factory.option(Symbol.APP_ID).abbrevs("ai").required().dataType(BigDecimal.class)
				.transformer(new Transformer[] { new BigDecimalTransformer() }).build();
		Option<Boolean> split = Factory.option(Symbol.SPLIT).abbrevs("sp").flag().build();
		// The transformers run in the order added: the value is upper-cased before the SQL/JSON
		// check, which is why xml is reported as XML below.
		Option<String> kind = Factory.option(Symbol.KIND).transformer(new Transformer[] { new ToUpperCase() })
				.transformer(new Transformer[] { new StringEnum(new String[] { "SQL", "JSON" }) }).defaultValue("SQL").build();
		return Factory.type(Symbol.TOOL).abbrevs("tl").base()
				.add(Factory.type(Symbol.EXPORT).abbrevs("ex").add(appId).add(split).add(kind).build()).build();
	}

	@Test
	void subcommandOptionsFlagsAndDefaults() {
		// -SP matches the sp abbreviation whatever its case, the trailing semicolon is accepted,
		// and KIND, not given, takes its default SQL.
		Optional<ParsedCommand> parsed = new Parser(type(), new ScriptRunnerContext().getEnvironment()).parse("tl ex -ai 100 -SP;", e -> {
		});
		assertTrue(parsed.isPresent());
		assertEquals("TOOL/EXPORT", parsed.get().getPath());
		assertEquals(new BigDecimal(100), parsed.get().getOptionValue(Symbol.APP_ID));
		assertTrue(parsed.get().isFlagSet(Symbol.SPLIT));
		assertEquals("SQL", parsed.get().getOptionValue(Symbol.KIND));
	}

	@Test
	void errorsAreAllReported() {
		List<String> errors = new ArrayList<>();
		Optional<ParsedCommand> parsed = new Parser(type(), new ScriptRunnerContext().getEnvironment())
				.parse("tool export -kind xml -nope", errors::add);
		assertFalse(parsed.isPresent());
		// Position 18 is the 0-based offset of xml in the input; parsing goes on to report the
		// unknown option and the missing APP_ID, and the result is empty.
		assertEquals(List.of("Invalid value \"xml\" at position 18 for -kind <kind>:\n  XML is not one of SQL, JSON.",
				"Unknown option \"-nope\" for EXPORT.", "Option APP_ID is required for EXPORT."), errors);
	}

	@Test
	void helpPagesFollowTheCommandTree() {
		Type type = type();
		assertNull(type.getGrammar());
		String page = new oracle.dbtools.raptor.newscriptrunner.util.help.HelpPagesBuilder(new ScriptRunnerContext().getEnvironment())
				.addPages(new CommandPageAssemblers(type)).build().get("tool/export").orElse("");
		// The synopsis shows the required option bare, optional ones in brackets and the flag
		// without a value, with abbreviations in parentheses.
		assertTrue(page.contains("tool export -app_id <app_id> [-split] [-kind <kind>]"), page);
		assertTrue(page.contains("-split (-sp)"), page);
	}
}
