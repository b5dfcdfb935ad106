/*
 * Subclasses run through GrammarBuildContext.build, so the builders nested inside them share one
 * context.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * Builds an expression of a grammar, when the grammar is built.
 */
public abstract class ExpressionBuilder {

    protected abstract Expression build(GrammarBuildContext context);
}
