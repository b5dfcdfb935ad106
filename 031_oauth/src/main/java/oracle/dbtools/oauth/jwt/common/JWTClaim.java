/*
 * Represents one JWT claim as a key and a JSON value, with typed readers that accept JSON null,
 * and an equality check that subclasses implementing JWTClaimCustomValueCompare can widen. It also
 * holds the claim and header names used across the parser.
 */
package oracle.dbtools.oauth.jwt.common;

import jakarta.json.JsonNumber;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.JsonValue.ValueType;

import java.util.Objects;

import oracle.dbtools.common.validation.IllegalArgumentChecker;

public class JWTClaim {
	private final String key;
	protected final JsonValue value;

	public JWTClaim(String key, JsonValue value) {
		IllegalArgumentChecker.ifNullOrEmptyThrowIAE(key);
		IllegalArgumentChecker.ifNullThrowIAE(value);
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	/**
	 * JSON null gives a Java null, so callers must check for it, and a string such as "123" throws
	 * instead of being converted. A fractional number loses its fraction, so 1.9 gives 1.
	 */
	public Long getLongValue() throws InvalidJWTClaimsException {
		if (value.getValueType() == ValueType.NUMBER) {
			return ((JsonNumber) value).longValue();
		} else if (value.getValueType() == ValueType.NULL) {
			return null;
		}
		throw new InvalidJWTClaimsException();
	}

	/**
	 * Same rules as getLongValue: only a JSON string or null is accepted, and a number throws.
	 */
	public String getStringValue() throws InvalidJWTClaimsException {
		if (value.getValueType() == ValueType.STRING) {
			return ((JsonString) value).getString();
		} else if (value.getValueType() == ValueType.NULL) {
			return null;
		}
		throw new InvalidJWTClaimsException();
	}

	public JsonValue getValue() {
		return value;
	}

	public boolean hasNullValue() {
		if (value.getValueType() == ValueType.NULL) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "JWTClaim [key=" + key + ", value=" + value + "]";
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, value);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof JWTClaim))
			return false;
		JWTClaim other = (JWTClaim) obj;
		if (!Objects.equals(key, other.key))
			return false;
		// An exact value match comes first; only when it fails is the custom comparison consulted,
		// with this side checked before the other.
		if (Objects.equals(value, other.value))
			return true;
		if (this instanceof JWTClaimCustomValueCompare)
			return ((JWTClaimCustomValueCompare) this).customValueCompare(other);
		// Lets a plain claim equal an array-aware one from either side, for example a plain aud of
		// [web, api] equals an array-aware aud of api.
		if (obj instanceof JWTClaimCustomValueCompare)
			return ((JWTClaimCustomValueCompare) other).customValueCompare(this);
		return false;
	}

	public static final String AUDIENCE_CLAIM = "aud";
	public static final String ISSUER_CLAIM = "iss";
	public static final String SUBJECT_CLAIM = "sub";
	public static final String SCOPE_CLAIM = "scope";
	public static final String SCP_CLAIM = "scp";
	public static final String EXP_CLAIM = "exp";

	public static final String KID_CLAIM = "kid";
	public static final String TYPE_CLAIM = "typ";
	public static final String ALGORITHM_CLAIM = "alg";
	public static final String TYPE_CLAIM_JWT = "JWT";
	public static final String IAT = "iat";
	public static final String EXP = "exp";
	public static final String NBF = "nbf";
	public static final String X5T_CLAIM = "x5t";

	public static class InvalidJWTClaimsException extends Exception {
		private static final long serialVersionUID = 4830821516274253842L;

		public InvalidJWTClaimsException() {
			super();
		}

		public InvalidJWTClaimsException(String msg) {
			super(msg);
		}
	}
}
