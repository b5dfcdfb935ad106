/*
 * Mutable parse state handed to expressions. They consume tokens with next and report success with
 * setValue and setMatched, or failure with setParseErrorUsing. They nest by parsing on child nodes
 * that share the token list. The parent pulls a child's position and results back itself, through
 * advanceTo, mergeCompletions and addSemanticError.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * Where an expression parses from: the tokens of the command and the position in them, and what
 * the parse gives, a value, completions for the word being typed, and errors.
 */
public class Node {

    private final List<Token> tokens;
    private final boolean trailingWhiteSpace;
    private final Environment environment;
    private final List<String> completions = new ArrayList<>();
    private final List<String> semanticErrors = new ArrayList<>();
    /**
     * Index of the next token to read; it moves through next and advanceTo.
     */
    private int position;
    private Object value;
    private boolean matched;
    /**
     * Failure is kept apart from matched: setParseErrorUsing does not clear matched, and a null
     * errorToken means the failure was at the end of the text.
     */
    private boolean parseError;
    private Token errorToken;

    /**
     * @param tokens             the tokens of the command
     * @param position           the index of the first token to parse
     * @param trailingWhiteSpace true when the command text ends with whitespace
     */
    Node(List<Token> tokens, int position, boolean trailingWhiteSpace, Environment environment) {
        this.tokens = tokens;
        this.position = position;
        this.trailingWhiteSpace = trailingWhiteSpace;
        this.environment = environment;
    }

    /**
     * @return a node that parses from where this one is
     */
    Node child() {
        // The child shares the token list and environment but starts with no completions, errors,
        // value or outcome, so a failed attempt can simply be dropped.
        return new Node(tokens, position, trailingWhiteSpace, environment);
    }

    /**
     * Takes on the position, completions and errors of a child that has parsed.
     */
    void advanceTo(Node child) {
        // Only the position is taken over; the caller merges completions and semantic errors
        // separately.
        position = child.position;
    }

    /**
     * @return the next token, consumed; null at the end of the command
     */
    public Token next() {
        // Example: with two tokens and position 1, this returns the second token and sets position
        // to 2; the next call returns null.
        return position < tokens.size() ? tokens.get(position++) : null;
    }

    /**
     * @return true when tokens remain to be parsed
     */
    public boolean hasMoreTokens() {
        return position < tokens.size();
    }

    public boolean hasTrailingWhiteSpace() {
        return trailingWhiteSpace;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public void addCompletion(String completion) {
        // Duplicates are dropped, and first-added order is kept.
        if (!completions.contains(completion)) {
            completions.add(completion);
        }
    }

    public void mergeCompletions(List<String> more) {
        for (String completion : more) {
            addCompletion(completion);
        }
    }

    public List<String> getCompletions() {
        // Returned live, not copied, so a caller that adds to the list changes this node.
        return completions;
    }

    public void addSemanticError(String error) {
        semanticErrors.add(error);
    }

    public List<String> getSemanticErrors() {
        return semanticErrors;
    }

    /**
     * Marks the parse as failed at the token; null for the end of the command.
     */
    public void setParseErrorUsing(Token token) {
        parseError = true;
        errorToken = token;
    }

    public boolean hasParseError() {
        return parseError;
    }

    /**
     * @return the token the parse failed at, or null when it failed at the end of the command
     */
    public Token getErrorToken() {
        return errorToken;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setMatched() {
        this.matched = true;
    }

    public boolean isMatched() {
        return matched;
    }
}
