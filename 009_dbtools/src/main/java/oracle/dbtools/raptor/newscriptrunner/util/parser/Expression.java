/*
 * Implemented by each part of a command grammar; each part reads tokens through the Node it is
 * given and reports on that same node whether it matched.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

/**
 * A part of a command's grammar: it parses from a node's tokens, setting the node's value and
 * marking it matched, or recording where it failed.
 */
public interface Expression {

    void parse(Node node);

    /**
     * @return how the expression is written in a usage line
     */
    Syntax getSyntax();

    /**
     * Hands the visitor each named expression within this one that has a help id.
     */
    void visitNamedExpressions(NamedExpressionVisitor visitor);
}
