/*
 * Covers token patterns without a glob. Such a pattern is a collection when its last token is a
 * separator, as for '/items/', and never when it has no tokens.
 */
package oracle.dbtools.http.routes;

/**
 * A pattern of literal and parameter segments, such as {@code /items/:id}.
 */
final class TemplatePattern extends PathTokenPattern {

	TemplatePattern(final PathTokens tokens) {
		super(tokens);
	}

	@Override
	public boolean isCollection() {
		final PathToken last = ((PathTokens) tokens()).last();
		return last != null && last.type() == PathToken.Type.SEPARATOR;
	}

	@Override
	public Builder modify() {
		return new TokenPatternBuilder(((PathTokens) tokens()).list());
	}
}
