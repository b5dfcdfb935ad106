/*
 * Two values that switch the configured pre-hook on or off.
 */
package oracle.dbtools.plugin.api.http.annotations;

/**
 * Whether the configured pre-hook runs before a resource is dispatched.
 */
public enum PreHookPolicy {
	ENABLE,
	DISABLE
}
