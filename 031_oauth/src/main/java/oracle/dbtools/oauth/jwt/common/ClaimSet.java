package oracle.dbtools.oauth.jwt.common;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import oracle.dbtools.common.validation.IllegalArgumentChecker;

/**
 * Container for zero or more JWT claims
 */
public class ClaimSet {

    /**
     * Equal claims collapse into one. Lookups scan the set in HashSet order, which is unspecified.
     */
    private final Set<JWTClaim> claims;

    public ClaimSet(JWTClaim... claims) {
        IllegalArgumentChecker.ifNullThrowIAE(claims);
        Set<JWTClaim> jwtClaims = new HashSet<JWTClaim>();
        for(JWTClaim claim: claims) {
            jwtClaims.add(claim);
        }
        this.claims = jwtClaims;
    }

    /**
     * Returns the internal set itself, so changes made through it change this ClaimSet.
     */
    public Set<JWTClaim> getJWTClaims() {
        return this.claims;
    }

    /**
     * Get the JWTClaim in the ClaimSet corresponding to the claim value provided
     * @param key the value of the claim to fetch
     * @return the JWTClaim corresponding to the claim based on the provided key if it exists, otherwise an instance of {@code Optional.empty()}
     */
    public Optional<JWTClaim> getJWTClaim(String key) {
        // A null or empty key throws IllegalArgumentException. Otherwise this is a linear scan by
        // key.
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(key);
        for(JWTClaim jwtClaim: this.claims) {
            if(jwtClaim.getKey().equals(key)) {
                return Optional.of(jwtClaim);
            }
        }
        return Optional.empty();
    }

    /**
     * Determine if the set of claims includes every claim in the specified ClaimSet
     * @param otherJWTClaimsSet the claim set containing claims that should be present in <b>this</b> claim set
     * @return <code>true</code> if <i>this</i> {@code ClaimsSet} includes every claim in <i>other<i>
     *          {@code ClaimsSet}, otherwise, <code>false</code>
     * @throws IllegalArgumentException only if <code>otherJWTClaimsSet</code> is null
     */
    public boolean contains(ClaimSet otherJWTClaimsSet) {
        IllegalArgumentChecker.ifNullThrowIAE(otherJWTClaimsSet);
        // If either set is empty the answer is false, so an empty other set is never contained.
        if(this.claims.isEmpty() || otherJWTClaimsSet.getJWTClaims().isEmpty()) {
            return false;
        }

        // if we have a single otherJWTClaim that does not exist in the ClaimsSet or one that exists but has a different value
        for(JWTClaim otherJWTClaim: otherJWTClaimsSet.getJWTClaims()) {
            Optional<JWTClaim> thisJWTClaim = getJWTClaim(otherJWTClaim.getKey());
            // A claim with the same key must also be equal as a whole, so a differing value fails
            // the check.
            if (thisJWTClaim.isEmpty() || !thisJWTClaim.get().equals(otherJWTClaim)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines if the ClaimSet has a claim for each of the required claims
     * @param requiredClaims the claims required or empty
     * @return <code>true</code> if the claim set contains a claim key for each of the required claim keys
     */
    public boolean contains(Set<String> requiredClaims) {
        // Only the presence of each key is checked, never its value.
        IllegalArgumentChecker.ifNullOrEmptyThrowIAE(requiredClaims);
        for(String requiredClaim: requiredClaims) {
            if(getJWTClaim(requiredClaim).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the number of claims in the ClaimsSet
     */
    public int size() {
        return this.claims.size();
    }
}
