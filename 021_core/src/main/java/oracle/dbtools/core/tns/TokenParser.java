/*
 * Builds an OracleConfiguration tree from tokens fed one at a time through accept. Each token is
 * first checked against what the previous token allows. It is then applied to the builder on top
 * of a stack: atoms become a name or a value depending on which side of an equals sign the parser
 * is on, BEGIN pushes a nested builder and END pops it. depth counts open parentheses, so
 * unbalanced input is reported either at an END with no opener or when configuration() is called
 * with lists still open. Whitespace, comment and EOL tokens are rejected, so only semantic tokens
 * may be fed, and configuration() should be called after the last one.
 */
package oracle.dbtools.core.tns;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

/**
 * A parser over a set of {@code Token}
 */
class TokenParser implements Consumer<Token> {
    /**
     * Context of tokens to help with configuration tree generation.
     */
    private enum Context {
        UNKNOWN,
        LHS,
        RHS
    }

    /**
     * Stack of builders for the nested lists being parsed; the root is at the bottom.
     */
    private final Deque<OracleConfiguration.Builder> nodes = new ArrayDeque<>();
    /**
     * A null value means no token has been consumed yet; this selects which first tokens are legal
     * and how the first unquoted atom is classified.
     */
    private Token previousToken;
    /**
     * LHS makes atoms names and RHS makes them values; UNKNOWN behaves like LHS until something
     * decides.
     */
    private Context context;
    private int depth;

    private TokenParser(OracleConfiguration.Builder root) {
        this.nodes.push(root);
        this.context = Context.UNKNOWN;
    }

    TokenParser() {
        this(OracleConfiguration.builder());
    }

    OracleConfiguration configuration() {
        if (this.depth != 0) {
            // A nonzero depth implies at least one BEGIN was consumed, so previousToken is
            // non-null and marks where the error is reported.
            throw SyntaxErrors.unbalancedParens(this.previousToken, null);
        }

        OracleConfiguration node =
            this.nodes.peek().build();

        // Input made of a single unquoted atom, e.g. FOO, was stored as the root's name (first
        // token, so LHS); it is returned instead as a configuration whose value is FOO.
        if (node.size() == 0 && node.value() == null && node.name() != null) {
            return OracleConfiguration.builder().value(node.name()).build();
        }

        return node;
    }

    private void allowAtomOrStartList(Token token) {
        SyntaxErrors.allow(token,
            Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM,
            Token.Type.BEGIN
        );
    }

    private void allowAtomOrStartListOrEndList(Token token) {
        SyntaxErrors.allow(token,
            Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM,
            Token.Type.BEGIN, Token.Type.END
        );
    }

    private void allowAtom(Token token) {
        SyntaxErrors.allow(token,
            Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM
        );
    }

    private void allowEquals(Token token) {
        SyntaxErrors.allow(token, Token.Type.EQ);
    }

    private void allowSeparatorOrEndList(Token token) {
        SyntaxErrors.allow(token, Token.Type.SEPARATOR, Token.Type.END);
    }

    private void allowEndList(Token token) {
        SyntaxErrors.allow(token, Token.Type.END);
    }

    private void allowEndListOrStartList(Token token) {
        SyntaxErrors.allow(token, Token.Type.END, Token.Type.BEGIN);
    }

    private void allowUnquotedAtom(Token token) {
        SyntaxErrors.allow(token, Token.Type.UNQUOTED_ATOM);
    }

    /**
     * Consumes a token
     *
     * @param token the token to process
     */
    @Override
    public void accept(Token token) {

        // Only an unquoted atom arriving while the context is still UNKNOWN decides it: as the
        // very first token it is a name, otherwise a value.
        if (Context.UNKNOWN == this.context
            && Token.Type.UNQUOTED_ATOM == token.type()) {
            if (this.previousToken == null) {
                this.context = Context.LHS;
            }
            else {
                this.context = Context.RHS;
            }
        }

        final OracleConfiguration.Builder builder =
            this.nodes.peek();// Check for previous

        // Legality depends only on the previous token's type; for example, after EQ an atom, BEGIN
        // or END may follow, but after SEPARATOR only an unquoted atom may.
        if (previousToken == null) {
            allowAtomOrStartList(token);
        }
        else {
            switch (previousToken.type()) {
                case SINGLE_QUOTED_ATOM:
                case DOUBLE_QUOTED_ATOM:
                    // On the right side a quoted atom must close the list, while an unquoted one
                    // may also be followed by a comma, as in (A = x, y).
                    if (Context.RHS == context) {
                        allowEndList(token);
                    }
                    else {
                        allowEquals(token);
                    }
                    break;
                case UNQUOTED_ATOM:
                    if (Context.RHS == context) {
                        allowSeparatorOrEndList(token);
                    }
                    else {
                        allowEquals(token);
                    }
                    break;
                case SEPARATOR:
                    allowUnquotedAtom(token);
                    break;
                case EQ:
                    allowAtomOrStartListOrEndList(token);
                    break;
                // Opening a list always starts a name, so the context resets to LHS and the next
                // token must be an atom, which makes "()" an error.
                case BEGIN: {
                    context = Context.LHS;
                    allowAtom(token);
                    break;
                }
                case END:
                    allowEndListOrStartList(token);
                    break;
                default:
                    throw new IllegalStateException("Unexpected previous token: " + previousToken.type());
            }
        }

        switch (token.type()) {
            case SINGLE_QUOTED_ATOM:
            case DOUBLE_QUOTED_ATOM:
            case UNQUOTED_ATOM:
                if (Context.RHS == context) {
                    builder.value(token.text());
                }
                else {
                    builder.name(token.text());
                }
                break;

            case SEPARATOR:
                // The comma is handed to the current node through value(), just as the atoms
                // around it are.
                builder.value(",");
                break;

            case EQ:
                // Everything after EQ is treated as a value until a following BEGIN switches back
                // to LHS.
                this.context = Context.RHS;
                break;

            case BEGIN:
                ++depth;

                // Only a BEGIN as the very first token sets REGULAR render mode on the root; input
                // that starts with a name leaves the root's mode unchanged.
                if (previousToken == null) {
                    builder.renderMode(OracleConfiguration.RenderMode.REGULAR);
                }
                // begin() yields the child builder; pushing it routes the following tokens into
                // the nested list until the matching END.
                this.nodes.push(builder.begin());
                break;

            case END:
                // Decrementing before the check catches an END with no open list, e.g. depth 0
                // becomes -1 and this token is reported.
                --depth;
                if (depth < 0) {
                    throw SyntaxErrors.unbalancedParens(token, null);
                }

                // builder is the child on top of the stack; it is closed before popping so that
                // the parent becomes current again.
                builder.end();
                this.nodes.pop();
                break;

            default:
                throw SyntaxErrors.expected(
                    token,
                    Token.Type.EQ, Token.Type.SINGLE_QUOTED_ATOM, Token.Type.DOUBLE_QUOTED_ATOM, Token.Type.UNQUOTED_ATOM,
                    Token.Type.BEGIN, Token.Type.END
                );
        }

        // Set only after the token passed every check, so a rejected token leaves the previous one
        // in place.
        this.previousToken = token;
    }

    @Override
    public String toString() {
        // push adds at the head of the deque, so getLast is the root builder and this renders the
        // whole tree built so far.
        return this.nodes.getLast().toString();
    }
}
