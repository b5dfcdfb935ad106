/*
 * Serves as a cache key for pre-authenticated request lookups while carrying what the lookup
 * needs. Equality and the hash code use only the token, so two lookups with different connections
 * or decoders but the same token are the same key.
 */
package oracle.dbtools.rest.par.cache;

import java.sql.Connection;
import java.util.Objects;

import oracle.dbtools.rest.par.state.PARStateDecoder;

/**
 * A lookup of a pre-authenticated request by its token, with the connection and the decoder the
 * lookup uses. Lookups of the same token are equal, so a token is cached once.
 */
class PARRequest {

	PARRequest(Connection conn, PARStateDecoder decoder, String parToken) {
		this.conn = conn;
		this.decoder = decoder;
		this.parToken = parToken;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof PARRequest)) {
			return false;
		}
		return Objects.equals(parToken, ((PARRequest) obj).parToken);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(parToken);
	}

	@Override
	public String toString() {
		// The text is fixed and shows none of the fields.
		return "PARRequest";
	}

	final Connection conn;
	final PARStateDecoder decoder;
	final String parToken;
}
