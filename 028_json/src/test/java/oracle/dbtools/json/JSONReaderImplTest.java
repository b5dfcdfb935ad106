/*
 * Tests the streaming JSON reader by flattening its tokens into strings and comparing them with
 * expected sequences. It also checks that tokens written back through the stream writer re-read
 * identically, and that malformed input throws IllegalStateException.
 */
package oracle.dbtools.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;

import org.junit.jupiter.api.Test;

class JSONReaderImplTest {

	private static List<String> tokens(String json) {
		List<String> tokens = new ArrayList<>();
		JSONReader reader = new JSONReaderImpl(new StringReader(json));
		while (reader.hasNext()) {
			JSONToken token = reader.next();
			// Tokens without a value print only their type, such as START_OBJECT; the others print
			// TYPE:value, such as PROPERTY_NAME:a.
			tokens.add(token.value() == null ? token.type().name() : token.type() + ":" + token.value());
		}
		return tokens;
	}

	@Test
	void readsNestedObjectsArraysNumbersAndEscapes() {
		String json = "{ \"a\": [1, -2.5e3, {\"b\": \"q\\\"\\\\\\/\\u00e9\\n\"}], \"t\": true, \"n\": null, \"e\": [] }";

		// Numbers come back normalized, so -2.5e3 is listed as -2.5E+3, and the escapes decode to
		// a quote, backslash, slash, é and newline.
		assertEquals(List.of("START_OBJECT", "PROPERTY_NAME:a", "START_ARRAY", "NUMERIC_VALUE:1", "NUMERIC_VALUE:-2.5E+3",
				"START_OBJECT", "PROPERTY_NAME:b", "STRING_VALUE:q\"\\/\u00e9\n", "END_OBJECT", "END_ARRAY",
				"PROPERTY_NAME:t", "BOOLEAN_VALUE:true", "PROPERTY_NAME:n", "NULL_VALUE", "PROPERTY_NAME:e",
				"START_ARRAY", "END_ARRAY", "END_OBJECT"), tokens(json));

		// the tokens written back give the same document
		StringWriter out = new StringWriter();
		JSONWriter writer = new JSONStreamsProvider().jsonWriter(out);
		JSONReader reader = new JSONStreamsProvider().jsonReader(json);
		while (reader.hasNext()) {
			writer.append(reader.next());
		}
		// Comparing token lists rather than text lets whitespace and number spelling differ
		// between the input and the rewritten output.
		assertEquals(tokens(json), tokens(out.toString()));
	}

	@Test
	void malformedTextIsRejected() {
		IllegalStateException missingColon = assertThrows(IllegalStateException.class, () -> tokens("{\"a\" 1}"));
		// The message must name the missing ':' so the failure points at its cause.
		assertTrue(missingColon.getMessage().contains("':'"), missingColon.getMessage());
		assertThrows(IllegalStateException.class, () -> tokens("[1, tru]"));
		assertThrows(IllegalStateException.class, () -> tokens("{\"a\": \"unterminated"));
		// A bare scalar at top level is rejected, not only broken syntax.
		assertThrows(IllegalStateException.class, () -> tokens("42"));
	}
}
