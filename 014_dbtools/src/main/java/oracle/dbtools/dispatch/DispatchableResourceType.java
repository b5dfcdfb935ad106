/*
 * Orders resource kinds by their declaration position, and precedence() turns the distance between
 * ordinals into a comparison result.
 */
package oracle.dbtools.dispatch;

/**
 * Kinds of dispatchable resources, declared from the highest precedence to the lowest. A built-in
 * resource wins over an overlapping built-in one, which wins over resources the user defined or
 * enabled.
 */
public enum DispatchableResourceType {
	BUILT_IN_RESOURCE,
	BUILT_IN_OVERLAPPING_RESOURCE,
	USER_DEFINED_RESOURCE,
	USER_ENABLED_RESOURCE;

	/**
	 * Positive when this type takes precedence over the other.
	 */
	public int precedence(DispatchableResourceType other) {
		// Earlier constants have lower ordinals, so
		// BUILT_IN_RESOURCE.precedence(USER_ENABLED_RESOURCE) is 3 - 0 = 3, the reverse is -3, and
		// equal types give 0.
		return other.ordinal() - ordinal();
	}
}
