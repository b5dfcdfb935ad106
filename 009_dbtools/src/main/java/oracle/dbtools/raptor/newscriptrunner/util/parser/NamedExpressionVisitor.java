/*
 * A Rule calls this only when it has a help id, before visiting the expressions inside it.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * Receives the named expressions of a grammar, such as to list their help.
 */
@FunctionalInterface
public interface NamedExpressionVisitor {

    void accept(NamedExpression expression);
}
