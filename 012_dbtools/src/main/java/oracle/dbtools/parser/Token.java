/*
 * Names the kinds the lexer assigns; JavaScript's matching tests the quoted, identifier and digit
 * kinds.
 */
package oracle.dbtools.parser;

/**
 * The kinds of token that the lexer makes.
 */
public enum Token {
	IDENTIFIER, DIGITS, QUOTED_STRING, DQUOTED_STRING, BQUOTED_STRING, OPERATION, WS, COMMENT, LINE_COMMENT
}
