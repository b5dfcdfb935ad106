/*
 * A single-method sink that receives a resource's link set to write out.
 */
package oracle.dbtools.rest.resource;

import oracle.dbtools.common.hyperlinks.HyperlinkSet;

/**
 * Writes the links of a resource into its representation.
 */
public interface HyperlinkSerializer {

	void write(HyperlinkSet links);
}
