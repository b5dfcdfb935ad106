/*
 * Marks a token pattern that holds a glob; the parser picks this type whenever any token is a
 * glob.
 */
package oracle.dbtools.http.routes;

/**
 * A pattern with a glob, such as {@code /files/*}, whose glob matches the rest of the path.
 */
public final class GlobPattern extends PathTokenPattern {

	GlobPattern(final PathTokens tokens) {
		super(tokens);
	}

	@Override
	public Builder modify() {
		return new TokenPatternBuilder(((PathTokens) tokens()).list());
	}
}
