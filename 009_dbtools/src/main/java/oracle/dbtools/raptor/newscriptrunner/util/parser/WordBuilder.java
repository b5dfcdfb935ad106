package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;

/**
 * Builds a keyword expression that matches its name or synonyms and yields the name as its value.
 */
public class WordBuilder extends ExpressionBuilder {

    private final NamePropertiesBuilder namePropertiesBuilder = new NamePropertiesBuilder();

    public WordBuilder helpId(String helpId) {
        namePropertiesBuilder.setHelpId(helpId);
        return this;
    }

    public WordBuilder helpId() {
        namePropertiesBuilder.setHelpId(null);
        return this;
    }

    public WordBuilder abbrevs(String... abbrevs) {
        namePropertiesBuilder.setAbbrevs(abbrevs);
        return this;
    }

    protected WordBuilder(String name) {
        namePropertiesBuilder.setName(Objects.requireNonNull(name));
    }

    @Override
    protected Expression build(GrammarBuildContext context) {
        return context.compose(new Word(context, this, namePropertiesBuilder.build(true)));
    }

    private static class Word implements NamedExpression {

        private final String name;
        private final Optional<String> helpId;
        private final Synonyms synonyms;

        Word(GrammarBuildContext context, WordBuilder builder, NamePropertiesBuilder.NameProperties nameProperties) {
            this.name = nameProperties.getName();
            this.helpId = nameProperties.getHelpId();
            this.synonyms = nameProperties.getSynonyms();
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Optional<String> getHelpId() {
            return helpId;
        }

        @Override
        public Set<String> getSynonyms() {
            return synonyms.get();
        }

        @Override
        public Syntax getSyntax() {
            return synonyms.getNameSyntax();
        }

        @Override
        public void visitNamedExpressions(NamedExpressionVisitor visitor) {
            // Only expressions that have a help id are reported to the visitor.
            if (helpId.isPresent()) {
                visitor.accept(this);
            }
        }

        @Override
        public void parse(Node node) {
            Token token = node.next();
            // End of input always gives a parse error. The lowercase name is suggested only after
            // trailing whitespace.
            if (token == null) {
                // the end of the user input has been reached.
                // get the completions
                if (node.hasTrailingWhiteSpace()) {
                    // There was no last word typed yet to fix. So just complete with the command/option name
                    node.addCompletion(name.toLowerCase());
                }
                node.setParseErrorUsing(token);
            } else if (!synonyms.matches(token.getValue())) {
                // A partial prefix is completed only for the last token with no space after it.
                // Otherwise it is a plain mismatch.
                if (!node.hasTrailingWhiteSpace()
                        && !node.hasMoreTokens()
                        && synonyms.startsWith(token.getValue())) {
                    // Typically signals no match, unless we are at the end
                    // of the token stream
                    node.addCompletion(name.toLowerCase());
                }
                node.setParseErrorUsing(token);
            } else {
                // A full match at the caret is still offered as a completion, so the name stays in
                // the list.
                if (!node.hasTrailingWhiteSpace() && !node.hasMoreTokens()) {
                    // The word under the caret is a full match so present it as a potential completion
                    // in the case the final word is no longer as the user scrolls along the list
                    node.addCompletion(name.toLowerCase());
                }
                // The value is the name itself, even when the token matched through a different
                // synonym.
                node.setValue(name);
                node.setMatched();
            }
        }

        @Override
        public String toString() {
            return "WORD";
        }
    }
}
