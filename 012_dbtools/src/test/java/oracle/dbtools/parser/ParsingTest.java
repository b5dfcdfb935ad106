/*
 * Checks the parsers end to end. The graphql helper parses a GraphQL query, collects its labelled
 * nodes and runs checkSyntax with the root document. The tests also cover SQL scripts split into
 * statements by ParsedSql, syntax errors placed where the roots stop, reserved words refused as
 * identifiers, and statement kinds and embedded selects recognized.
 */
package oracle.dbtools.parser;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.dbtools.parser.graphql.GQLParser;
import oracle.dbtools.parser.plsql.ParsedSql;
import oracle.dbtools.parser.plsql.SyntaxError;

class ParsingTest {

	/** The syntax error of a GraphQL query, or null; the tree's labelled nodes go to the list. */
	private static SyntaxError graphql(String query, List<String> nodes) throws Exception {
		GQLParser parser = GQLParser.getInstance();
		List<LexerToken> src = Lexer.parse(query);
		Matrix matrix = new Matrix(parser);
		parser.parse(src, matrix);
		// A node labelled with several of the three symbols adds one entry for each.
		for (ParseNode node : parser.forest(src, matrix).descendants()) {
			for (String symbol : new String[] { "gqlField", "argument", "selectionSet" }) {
				if (node.contains(symbol)) {
					nodes.add(symbol + " " + node.content(src));
				}
			}
		}
		return SyntaxError.checkSyntax(query, new String[] { "document" }, src, parser, matrix);
	}

	@Test
	void graphqlQueriesParseIntoFieldsArgumentsAndSelections() throws Exception {
		// Both queries share one list, so the expected entries run on from the first query into
		// the second.
		List<String> nodes = new ArrayList<>();
		assertNull(graphql("query { employee(id: 101) { name } }", nodes));
		assertNull(graphql("{ dept(name: \"Sales\") { staff { name } } }", nodes));
		assertEquals(List.of("selectionSet { employee(id: 101) { name } }", "gqlField employee(id: 101) { name }",
				"argument id: 101", "selectionSet { name }", "gqlField name",
				"selectionSet { dept(name: \"Sales\") { staff { name } } }", "gqlField dept(name: \"Sales\") { staff { name } }",
				"argument name: \"Sales\"", "selectionSet { staff { name } }", "gqlField staff { name }",
				"selectionSet { name }", "gqlField name"), nodes);
	}

	@Test
	void anUnclosedBraceIsASyntaxErrorAtTheEnd() throws Exception {
		SyntaxError error = graphql("query {\n  employee(id: 101) { name }", new ArrayList<>());
		assertEquals(2, error.line);
		assertEquals(29, error.column);
		assertEquals(true, List.of(error.getSuggestions()).contains("'}'"));
	}

	@Test
	void aScriptSplitsIntoItsStatements() {
		ParsedSql parsed = new ParsedSql("select a from t where a = 1;\ndrop table t;");
		List<String> statements = new ArrayList<>();
		for (ParseNode node : parsed.getRoot().children()) {
			if (node.contains("sql_statement")) {
				statements.add(node.content(parsed.getSrc()));
			}
		}
		assertEquals(List.of("select a from t where a = 1;", "drop table t;"), statements);
	}

	@Test
	void aSyntaxErrorIsWhereTheRootsStop() throws Exception {
		SyntaxError error = SyntaxError.checkSQLQuerySyntax("select * form emp");
		// select * is 9 characters with its trailing space, so form begins at offset 9, column 10,
		// where only FROM was waited for.
		assertEquals(10, error.column);
		assertEquals(List.of("'FROM'"), List.of(error.getSuggestions()));
		// A query that does not open as a document stops at column 0, so the error is at the first
		// token, column 1.
		assertEquals(1, graphql("employee(id: 101) { name }", new ArrayList<>()).column);
	}

	@Test
	void reservedWordsAreNoIdentifiers() throws Exception {
		// from is reserved, so the second FROM cannot be the table name; a WHERE with no condition
		// fails as well.
		assertNotNull(SyntaxError.checkSQLQuerySyntax("select a from from t"));
		assertNotNull(SyntaxError.checkSQLQuerySyntax("select ename from emp where"));
	}

	@Test
	void aTextGivesItsKindAndItsEmbeddedSelects() {
		assertEquals(ParsedSql.Language.SQL, ParsedSql.partialRecognize("select * from emp"));
		assertEquals(ParsedSql.Language.PLSQL, ParsedSql.partialRecognize("begin null; end;"));
		// commit, with no semicolon, is still recognized as SQL.
		assertEquals(ParsedSql.Language.SQL, ParsedSql.partialRecognize("commit"));
		assertArrayEquals(new String[] { "select a from b" }, ParsedSql.embeddedSelects("insert into t select a from b"));
	}
}
