/*
 * Tries each rule against the command's tokens from a start index and returns the value of the
 * first rule that consumes every token with no semantic errors. Otherwise it adds one message per
 * failed rule to the caller's list.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * The grammar of the text after a command's name: rules tried in turn, the first that matches all
 * of the text giving the value. With no text the value is the default.
 *
 * @param <T> the type of the value
 */
public final class Grammar<T> {

    private final Class<T> dataType;
    private final T defaultValue;
    private final List<Expression> rules;

    Grammar(Class<T> dataType, T defaultValue, List<Expression> rules) {
        this.dataType = dataType;
        this.defaultValue = defaultValue;
        // Copied into an immutable list, so later changes to the builder's list do not reach the
        // grammar.
        this.rules = List.copyOf(rules);
    }

    public Class<T> getDataType() {
        return dataType;
    }

    public Optional<T> getDefaultValue() {
        return Optional.ofNullable(defaultValue);
    }

    public List<Expression> getRules() {
        return rules;
    }

    /**
     * Parses the tokens from the index on.
     *
     * @param errors receives why no rule matched
     * @return the value, or empty when no rule matched
     */
    Optional<Object> parse(List<Token> tokens, int from, boolean trailingWhiteSpace, Environment environment, List<String> errors) {
        // When no tokens follow the command's name, no rule runs and the default is returned; it
        // is empty when none was set.
        if (from >= tokens.size()) {
            return Optional.ofNullable(defaultValue);
        }
        List<String> failures = new ArrayList<>();
        for (Expression rule : rules) {
            // Each rule gets a fresh node at from, so a failed rule leaves nothing behind for the
            // next one.
            Node node = new Node(tokens, from, trailingWhiteSpace, environment);
            rule.parse(node);
            // A rule that matched but left tokens over counts as failed, and so does one with
            // semantic errors.
            if (node.isMatched() && !node.hasMoreTokens() && node.getSemanticErrors().isEmpty()) {
                return Optional.ofNullable(node.getValue());
            }
            if (!node.getSemanticErrors().isEmpty()) {
                failures.addAll(node.getSemanticErrors());
            } else {
                // A match with tokens left over is blamed on the first leftover token, a failure
                // on its error token; a null token means the text ended early.
                Token at = node.isMatched() ? node.next() : node.getErrorToken();
                failures.add(at == null ? Messages.getString(Messages.Key.UNEXPECTED_END, environment.getLocale())
                    : MessageFormat.format(Messages.getString(Messages.Key.UNEXPECTED_TOKEN, environment.getLocale()), at.getValue(), at.getStart()));
            }
        }
        // With no rules, failures is empty, so a single unexpected-end message is added.
        errors.addAll(failures.isEmpty() ? List.of(Messages.getString(Messages.Key.UNEXPECTED_END, environment.getLocale())) : failures);
        return Optional.empty();
    }
}
