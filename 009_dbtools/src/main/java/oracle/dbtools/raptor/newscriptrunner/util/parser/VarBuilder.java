/*
 * Builds a grammar element that accepts the next token and turns its text into a value with one or
 * more transformers. The constructor fixes the transformer and name, helpId calls adjust the help
 * id, and build() composes a Var into the grammar build context. When parsing, Var takes one token
 * and transforms it while collecting errors and completions. A non-null result marks the node
 * matched, and completions are merged only while the user is still typing the last word.
 * Transformer errors are folded into one formatted semantic error. At the end of input after
 * whitespace, it transforms an empty string just to offer completions.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.tokenizer.Token;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ChainedTransformer;

public class VarBuilder extends ExpressionBuilder {

    private final NamePropertiesBuilder namePropertiesBuilder = new NamePropertiesBuilder();
    private final Transformer<String, ?> transformer;

    public VarBuilder helpId(String helpId) {
        namePropertiesBuilder.setHelpId(helpId);
        return this;
    }

    public VarBuilder helpId() {
        namePropertiesBuilder.setHelpId(null);
        return this;
    }

    @SuppressWarnings("unchecked")
    protected VarBuilder(Transformer<String, ?>[] transformers, String name) {
        // A single transformer is used directly. Any other count, including an empty array, is
        // wrapped in a ChainedTransformer.
        if (transformers.length == 1) {
            transformer = transformers[0];
        } else {
            transformer = new ChainedTransformer<>(transformers);
        }
        // A null name fails here with NullPointerException, before anything is built.
        namePropertiesBuilder.setName(Objects.requireNonNull(name));
    }

    @Override
    protected Expression build(GrammarBuildContext context) {
        return context.compose(new Var(context, this, namePropertiesBuilder.build(false)));
    }

    private static class Var implements NamedExpression {

        private final String name;
        private final Optional<String> helpId;
        private final Transformer<String, ?> transformer;

        Var(GrammarBuildContext context, VarBuilder builder, NamePropertiesBuilder.NameProperties nameProperties) {
            this.name = nameProperties.getName();
            this.helpId = nameProperties.getHelpId();
            this.transformer = builder.transformer;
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
            // The only synonym is the name itself, since no abbreviations can be set on a var.
            return Collections.singleton(name);
        }

        @Override
        public Syntax getSyntax() {
            StringBuilder buff = new StringBuilder();
            buff.append('<');
            buff.append(name.toLowerCase());
            buff.append('>');
            return new Syntax(buff.toString(), false);
        }
        
        @Override
        public void visitNamedExpressions(NamedExpressionVisitor visitor) {
            // Only vars that carry a help id are offered to the visitor.
            if (helpId.isPresent()) {
                visitor.accept(this);
            }
        }

        @Override
        public void parse(Node node) {
            Token token = node.next();
            List<String> errors = new ArrayList<>();
            List<String> completions = new ArrayList<>();
            
            if (token == null) {
                // the end of the user input has been reached.
                node.setParseErrorUsing(token);
                // get the completions
                if (node.hasTrailingWhiteSpace()) {
                    // The empty string stands for a value not yet typed. Only the completions are
                    // kept; the result and any errors from this call are discarded.
                    transformer.transform(
                            "",
                             new TransformContextImpl(
                                     errors::add,
                                     completions::add),
                             node.getEnvironment());
        	        // Signal to the node that we want to add any completions to the node only if
        	        // the user has not typed the last word.
        	        node.mergeCompletions(completions);
	            }

            } else {
                Object transformedValue = transform(
                        transformer,
                        token,
                        token.getValue(),
                        errors,
                        completions,
                        node.getEnvironment());
                
                // A null result means the token was rejected, so the node gets a parse error at
                // that token. Any transformer errors are still added as semantic errors below.
                if (transformedValue != null) {
                    node.setValue(transformedValue);
                    node.setMatched();
                } else {
                    node.setParseErrorUsing(token);
                }

    	        if (!node.hasTrailingWhiteSpace() && !node.hasMoreTokens()) {
    	        // Signal to the node that we want to add any completions to the node only if
    	        // the user has not typed the last word.
	                node.mergeCompletions(completions);
	            }
	            // The list holds at most one entry, the combined message built in transform().
	            for (String error : errors) {
	                node.addSemanticError(error);
	            }
            }
            
        }

        @Override
        public String toString() {
            return "VAR";
        }

        private Object transform(
                Transformer<String, ?> transformer,
                Token token,
                String rawValue,
                List<String> errors,
                List<String> completions,
                Environment environment) {

            // Transformer errors are kept apart so they can be combined into one message.
            // Completions go straight into the caller's list.
            List<String> transformerErrors = new ArrayList<>();
            Object value = transformer.transform(
                    rawValue,
                    new TransformContextImpl(
                            transformerErrors::add,
                            completions::add),
                    environment);
            
            if (!transformerErrors.isEmpty()) {
                // For errors "bad" and "too long" the detail is "  bad\n  too long", with each
                // error on its own line indented two spaces.
                String detailMessage = "  " + String.join("\n  ", transformerErrors);
                errors.add(MessageFormat.format(
                        Messages.getString(Messages.Key.FORMAT_ERROR, environment.getLocale()),
                        rawValue,
                        token.getStart(),
                        getSyntax().get(),
                        detailMessage));
            }
            
            return value;
        }
    }
}
