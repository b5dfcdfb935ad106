/*
 * Passed to every ExpressionBuilder of one grammar build; build forwards to the builder, and
 * compose returns the named expression unchanged, so named rules are used as they are.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * What the expression builders of one grammar share while it is built.
 */
public final class GrammarBuildContext {

    GrammarBuildContext() {
    }

    /**
     * @return the expression the builder builds
     */
    public Expression build(ExpressionBuilder builder) {
        return builder.build(this);
    }

    /**
     * Takes a named expression into the grammar.
     *
     * @return the expression to use for it
     */
    public Expression compose(NamedExpression expression) {
        return expression;
    }
}
