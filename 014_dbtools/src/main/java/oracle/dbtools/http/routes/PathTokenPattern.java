/*
 * Base for route patterns that match a raw path by threading an offset through a fixed sequence of
 * tokens, each token consuming its own part of the path. A path matches only when every token
 * succeeds and the last one stops exactly at the end of the path. The constructor also reduces the
 * tokens to a canonical character form, with globs and parameters replaced by placeholder
 * characters, and hands it to the superclass.
 */
package oracle.dbtools.http.routes;

import oracle.dbtools.common.util.TailedIterable;
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Route pattern that matches a path token by token, e.g. /something/*
 */
abstract class PathTokenPattern extends RoutePatternBase {

    private final Iterable<PathToken> tokens;

    @Override
    public Iterable<PathToken> tokens() {
        return this.tokens;
    }

    @Override
    public boolean isCollection() {
        return false;
    }

    /**
     * The tokens are stored as given, and the canonical form is computed from them once, here.
     */
    protected PathTokenPattern(final TailedIterable<PathToken> tokens) {
        super(canonicalExpansion(tokens));
        this.tokens = tokens;
    }

    @Override
    public final String toString() {
        // Prints a leading '/' followed by each token's pattern syntax, giving for example /a/:id.
        final StringBuilder b = new StringBuilder();
        b.append('/');
        for(final PathToken token : this.tokens) {
            b.append(token);
        }
        return b.toString();
    }

    @Override
    protected RoutePatternMatch matches(final String rawPath, final MultiMap<String, String> queryParameters) {
        final String text = rawPath;
        int offset = 1;
        for(final PathToken token : this.tokens) {
            offset = token.matches(text, offset);
            if(offset == -1) {
                return null;
            }
        }
        if(offset == text.length()) {
            return new TokenPatternMatch(this.tokens, rawPath, queryParameters);
        }
        return null;
    }

    /**
     * Concatenates each token's canonical form, so literal a, a separator and a plain parameter
     * give "a/#".
     */
    private static char[] canonicalExpansion(final Iterable<PathToken> tokens) {
        final StringBuilder b = new StringBuilder();
        for(final PathToken token : tokens) {
            b.append(canonicalExpansion(token));
        }
        return b.toString().toCharArray();
    }

    /**
     * Character standing for a glob in the canonical expansion
     */
    public static final char URI_GLOB_LITERAL = ' ';
    /**
     * Character standing for an eager URI parameter in the canonical expansion
     */
    public static final char EAGER_URI_PARAMETER_LITERAL = '!';
    /**
     * Character standing for an optional URI parameter in the canonical expansion
     */
    public static final char OPTIONAL_URI_PARAMETER_LITERAL = '"';

    public static final char URI_PARAMETER_LITERAL = '#';

    /**
     * Canonical form of a token, with globs and parameters replaced by placeholder characters
     */
    public static String canonicalExpansion(final PathToken token) {
        final StringBuilder b = new StringBuilder();
        // Eager, optional and plain parameters get distinct characters, so patterns that differ
        // only in parameter kind also differ in canonical form; literals and separators keep their
        // own text.
        switch(token.type()) {
            case GLOB:
                b.append(URI_GLOB_LITERAL);
                break;
            case PARAMETER:
            case COMPOUND_PARAMETER:
                if(RoutePattern.ParameterModifier.EAGER == token.modifier()) {
                    b.append(EAGER_URI_PARAMETER_LITERAL);
                } else if(RoutePattern.ParameterModifier.OPTIONAL == token.modifier()) {
                    b.append(OPTIONAL_URI_PARAMETER_LITERAL);
                } else {
                    b.append(URI_PARAMETER_LITERAL);
                }
                break;
            default:
                b.append(token.toString());
        }
        return b.toString();
    }

    /**
     * Each of these wraps a placeholder character as a literal token, matching what
     * canonicalExpansion writes for globs and parameters.
     */
    public static final PathSegment GLOB_PATH_SEGMENT              = PathSegment.from(PathToken.literal(String.valueOf(URI_GLOB_LITERAL)));
    public static final PathSegment EAGER_URI_PARAMETER_PATH_SEGMENT    = PathSegment.from(PathToken.literal(String.valueOf(EAGER_URI_PARAMETER_LITERAL)));
    public static final PathSegment OPTIONAL_URI_PARAMETER_PATH_SEGMENT = PathSegment.from(PathToken.literal(String.valueOf(OPTIONAL_URI_PARAMETER_LITERAL)));
    public static final PathSegment URI_PARAMETER_PATH_SEGMENT          = PathSegment.from(PathToken.literal(String.valueOf(URI_PARAMETER_LITERAL)));
}
