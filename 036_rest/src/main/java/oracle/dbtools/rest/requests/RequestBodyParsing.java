/*
 * Chooses between handing the request body to a statement unread and parsing it into parameters.
 * The choice depends on whether the statement text binds the implicit body parameters.
 */
package oracle.dbtools.rest.requests;

import oracle.dbtools.common.stmt.Statement;

/**
 * Whether the request body is handed to a statement as it is, or parsed into its parameters.
 */
public enum RequestBodyParsing {
	/**
	 * The statement binds the body itself, as bytes or text; the body is not parsed.
	 */
	RAW,
	/**
	 * A JSON, form or multipart body is parsed, its fields binding the parameters of the same
	 * names.
	 */
	PARSE;

	/**
	 * RAW when the statement binds :body or :body_text, PARSE otherwise.
	 */
	public static RequestBodyParsing requestBodyParsing(Statement stmt) {
		// A null statement gets PARSE. A statement binding :BODY_TEXT, in any case, gets RAW,
		// because binds ignores case. The servlet input stream is then left for the statement,
		// since a body read for parsing cannot be read again.
		if (stmt != null && (ImplicitParameter.binds(stmt, ImplicitParameter.BODY)
				|| ImplicitParameter.binds(stmt, ImplicitParameter.BODY_TEXT))) {
			return RAW;
		}
		return PARSE;
	}
}
