/*
 * Lets a dispatcher state whether node mappings may route requests to it.
 */
package oracle.dbtools.http.servlet;

/**
 * A dispatcher that says whether it may be reached through a node mapping.
 */
public interface HasNodeMappingPolicy {

	boolean nodeMappingAllowed();
}
