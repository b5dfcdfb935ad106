/*
 * Static entry points of the fluent API that describes commands: each method hands back a builder,
 * and rule and sequence builders nest inside a GrammarBuilder. GrammarBuilder.build walks its
 * rules through one GrammarBuildContext and turns each ExpressionBuilder into an Expression, so
 * nested rules and sequences are built depth first. At parse time a Rule or Seq receives a Node
 * and parses its parts on child nodes that start at the parent's position. It then folds each
 * child's position, completions, errors and value back into the parent, through copy or the
 * matching steps in Seq. AttributeRef looks up options and parameters in a container by Id
 * identity.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;

/**
 * Where the builders of commands, options and grammars start.
 */
public final class Factory {

    private Factory() {
    }

    public static OptionBuilder option(Id id) {
        return new OptionBuilder(id);
    }

    public static TypeBuilder type(Id id) {
        return new TypeBuilder(id);
    }

    /**
     * A grammar whose value is of any type until dataType says which.
     */
    public static GrammarBuilder<Object> grammar() {
        return new GrammarBuilder<>(Object.class);
    }

    /**
     * A rule of a grammar, named by the id.
     */
    public static RuleBuilder rule(Id id) {
        return new RuleBuilder(id);
    }

    /**
     * The expressions one after the other; the transformer makes the value of their nodes.
     */
    public static <T> ExpressionBuilder seq(Transformer<List<Node>, T> transformer, ExpressionBuilder... expressions) {
        return new SeqBuilder<>(transformer, expressions);
    }

    /**
     * A word typed as it is, in any case.
     */
    public static WordBuilder literal(String name) {
        return new WordBuilder(name);
    }

    /**
     * Refers to the option or parameter of a container that has the id, to add it to a command.
     */
    public static final class AttributeRef {
        private final AttributeContainer container;
        private final Id id;

        public AttributeRef(AttributeContainer container, Id id) {
            this.container = Objects.requireNonNull(container);
            this.id = Objects.requireNonNull(id);
        }

        /**
         * @return the option with the id, or empty
         */
        Optional<Option<?>> option() {
            // Ids are compared with ==, so the container must hold the same Id instance, as an
            // enum constant would be; when two share an id the first one wins.
            return container.getOptions().stream().filter(o -> o.getId() == id).findFirst();
        }

        /**
         * @return the parameter with the id, or empty
         */
        Optional<Parameter<?>> parameter() {
            return container.getParameters().stream().filter(p -> p.getId() == id).findFirst();
        }

        Id getId() {
            return id;
        }
    }

    /**
     * Builds a Grammar: its data type, its default value and its rules.
     */
    public static final class GrammarBuilder<T> {
        private final Class<T> dataType;
        private final List<ExpressionBuilder> rules = new ArrayList<>();
        private T defaultValue;

        private GrammarBuilder(Class<T> dataType) {
            this.dataType = dataType;
        }

        /**
         * Returns a fresh builder that carries over only the rules added so far, so a defaultValue
         * set earlier is dropped and must be set after this call.
         */
        public <U> GrammarBuilder<U> dataType(Class<U> type) {
            GrammarBuilder<U> typed = new GrammarBuilder<>(type);
            typed.rules.addAll(rules);
            return typed;
        }

        public GrammarBuilder<T> defaultValue(T value) {
            this.defaultValue = value;
            return this;
        }

        public GrammarBuilder<T> add(ExpressionBuilder rule) {
            rules.add(rule);
            return this;
        }

        /**
         * Each call gets a new GrammarBuildContext, so calling build twice builds every rule
         * expression again; rules keep the order they were added in, which is the order Grammar
         * tries them.
         */
        public Grammar<T> build() {
            GrammarBuildContext context = new GrammarBuildContext();
            List<Expression> built = new ArrayList<>();
            for (ExpressionBuilder rule : rules) {
                built.add(context.build(rule));
            }
            return new Grammar<>(dataType, defaultValue, built);
        }
    }

    /**
     * Builds a named rule: the expression it equals, its help id (the id's unless set).
     */
    public static final class RuleBuilder extends ExpressionBuilder {
        private final Id id;
        private final NamePropertiesBuilder namePropertiesBuilder = new NamePropertiesBuilder();
        /**
         * Stays null until eq is called; build then fails with a NullPointerException whose
         * message is "eq".
         */
        private ExpressionBuilder expression;

        private RuleBuilder(Id id) {
            this.id = id;
        }

        public RuleBuilder eq(ExpressionBuilder expression) {
            this.expression = expression;
            return this;
        }

        public RuleBuilder helpId(String helpId) {
            namePropertiesBuilder.setHelpId(helpId);
            return this;
        }

        /**
         * No help for the rule itself.
         */
        public RuleBuilder helpId() {
            // Marks the help id as set to null, so the rule gets an empty help id instead of the
            // Id's, and visitNamedExpressions does not report it.
            namePropertiesBuilder.setHelpId(null);
            return this;
        }

        @Override
        protected Expression build(GrammarBuildContext context) {
            // Passing true makes the name the Id's name and the help id the Id's help id unless
            // helpId was called; the inner expression is built before the Rule is handed to
            // compose.
            return context.compose(new Rule(namePropertiesBuilder.build(id, true), context.build(Objects.requireNonNull(expression, "eq"))));
        }
    }

    /**
     * Consumes no tokens of its own and only relays the inner expression's parse under a name.
     */
    private static final class Rule implements NamedExpression {
        private final String name;
        private final Optional<String> helpId;
        private final Expression expression;

        Rule(NamePropertiesBuilder.NameProperties names, Expression expression) {
            this.name = names.getName();
            this.helpId = names.getHelpId();
            this.expression = expression;
        }

        @Override
        public void parse(Node node) {
            // The inner expression parses on a child so that its whole outcome, matched or failed,
            // can be copied into this node.
            Node child = node.child();
            expression.parse(child);
            copy(child, node);
        }

        @Override
        public Syntax getSyntax() {
            return expression.getSyntax();
        }

        @Override
        public void visitNamedExpressions(NamedExpressionVisitor visitor) {
            // A rule without a help id is still walked, so the named expressions nested inside it
            // are visited.
            if (helpId.isPresent()) {
                visitor.accept(this);
            }
            expression.visitNamedExpressions(visitor);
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
            // Rules have no abbreviations, so the name is the only synonym.
            return Collections.singleton(name);
        }
    }

    private static final class SeqBuilder<T> extends ExpressionBuilder {
        private final Transformer<List<Node>, T> transformer;
        private final ExpressionBuilder[] expressions;

        SeqBuilder(Transformer<List<Node>, T> transformer, ExpressionBuilder[] expressions) {
            this.transformer = transformer;
            // Cloned so that later changes to the caller's varargs array do not change the
            // sequence.
            this.expressions = expressions.clone();
        }

        @Override
        protected Expression build(GrammarBuildContext context) {
            List<Expression> parts = new ArrayList<>();
            for (ExpressionBuilder expression : expressions) {
                parts.add(context.build(expression));
            }
            return new Seq<>(transformer, parts);
        }
    }

    /**
     * Parses its parts one after the other; fails at the first that fails.
     */
    private static final class Seq<T> implements Expression {
        /**
         * Turns the matched child nodes, in part order, into the sequence's value; a null result
         * counts as a failure.
         */
        private final Transformer<List<Node>, T> transformer;
        private final List<Expression> parts;

        Seq(Transformer<List<Node>, T> transformer, List<Expression> parts) {
            this.transformer = transformer;
            this.parts = parts;
        }

        @Override
        public void parse(Node node) {
            // Holds the matched children in part order for the transformer; a failing part is
            // never added.
            List<Node> children = new ArrayList<>();
            for (Expression part : parts) {
                // Each part starts where the previous one stopped, because this child is made
                // after advanceTo has moved the node.
                Node child = node.child();
                part.parse(child);
                // Completions and semantic errors are merged before the match test, so a failing
                // part still offers its completions to the parent.
                node.mergeCompletions(child.getCompletions());
                child.getSemanticErrors().forEach(node::addSemanticError);
                if (!child.isMatched()) {
                    // Fails at the part's error token and skips the remaining parts. Example:
                    // parts A then B on tokens A C: A matches and moves to index 1, B fails at C,
                    // so this node fails at C and has no value.
                    node.setParseErrorUsing(child.getErrorToken());
                    return;
                }
                node.advanceTo(child);
                children.add(child);
            }
            // Through the context, the transformer can add semantic errors and completions to this
            // node.
            T value = transformer.transform(children, new TransformContextImpl(node::addSemanticError, node::addCompletion), node.getEnvironment());
            if (value != null) {
                node.setValue(value);
                node.setMatched();
            } else {
                // A null error token makes Grammar report an unexpected end unless the transformer
                // added a semantic error.
                node.setParseErrorUsing(null);
            }
        }

        @Override
        public Syntax getSyntax() {
            StringBuilder text = new StringBuilder();
            for (Expression part : parts) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                // Part syntaxes are joined in part order with single spaces.
                text.append(part.getSyntax().get());
            }
            return new Syntax(text.toString(), false);
        }

        @Override
        public void visitNamedExpressions(NamedExpressionVisitor visitor) {
            for (Expression part : parts) {
                part.visitNamedExpressions(visitor);
            }
        }
    }

    /**
     * The child's outcome, position, completions and errors become the node's.
     */
    static void copy(Node child, Node node) {
        // The position is copied even on failure, and completions and errors are copied before the
        // outcome, in the same order Seq uses.
        node.advanceTo(child);
        node.mergeCompletions(child.getCompletions());
        child.getSemanticErrors().forEach(node::addSemanticError);
        if (child.isMatched()) {
            node.setValue(child.getValue());
            node.setMatched();
        } else {
            node.setParseErrorUsing(child.getErrorToken());
        }
    }
}
