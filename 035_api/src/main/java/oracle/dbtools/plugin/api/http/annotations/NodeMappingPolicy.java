/*
 * The two answers to whether a node mapping may reach a resource.
 */
package oracle.dbtools.plugin.api.http.annotations;

/**
 * Whether a resource may be reached through a node (path prefix) mapping.
 */
public enum NodeMappingPolicy {
	ALLOWED,
	NOT_ALLOWED
}
