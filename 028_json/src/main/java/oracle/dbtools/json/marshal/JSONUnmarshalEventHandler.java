package oracle.dbtools.json.marshal;

import oracle.dbtools.plugin.api.json.JSONToken;

/**
 * Builds a value from a stream of JSON tokens, one token at a time.
 */
public interface JSONUnmarshalEventHandler {

	/**
	 * What became of a token.
	 */
	enum Acceptance {
		/** The token was taken, the value is not complete yet. */
		ACCEPTED,
		/** The token completed the value. */
		PRODUCED,
		/** The token cannot be part of the value. */
		REJECTED,
		/** The value was already complete; the token was not taken. */
		FINISHED;
	}

	/**
	 * Takes the next token.
	 */
	Acceptance accept(JSONToken token);
}
