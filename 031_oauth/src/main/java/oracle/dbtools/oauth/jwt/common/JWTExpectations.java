/*
 * Empty interface declaring no members or constants.
 */
package oracle.dbtools.oauth.jwt.common;

public interface JWTExpectations {
}
