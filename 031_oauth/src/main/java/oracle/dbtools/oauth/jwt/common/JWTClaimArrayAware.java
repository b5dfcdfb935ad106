/*
 * A claim whose scalar value also matches another claim that holds a JSON array containing it.
 */
package oracle.dbtools.oauth.jwt.common;

import jakarta.json.JsonArray;
import jakarta.json.JsonValue;

import java.util.Objects;

public class JWTClaimArrayAware extends JWTClaim implements JWTClaimCustomValueCompare {
	public JWTClaimArrayAware(String key, JsonValue value) {
		super(key, value);
		// The claim's own value must be scalar, because customValueCompare only looks inside the
		// other claim's array.
		if (value instanceof JsonArray) {
			throw new IllegalArgumentException("The constructor cannot access a JsonArray value");
		}
	}
	
	@Override
	public boolean customValueCompare(JWTClaim jwtClaim) {
		if (Objects.equals(this.value, jwtClaim.getValue())) {
			return true;
		}
		if (jwtClaim.getValue() instanceof JsonArray) {
			return ((JsonArray) jwtClaim.getValue()).stream().anyMatch(v -> v.equals(this.value));
		}
		return false;
	}
}
