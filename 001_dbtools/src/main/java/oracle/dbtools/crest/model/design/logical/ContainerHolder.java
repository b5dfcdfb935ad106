/*
 * A logical-model name for the relational ContainerHolder, passing the container and alias
 * straight to it.
 */
package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.ContainerObject;

/**
 * An entity or entity view that a logical view reads, with its alias.
 */
public class ContainerHolder extends oracle.dbtools.crest.model.design.relational.ContainerHolder {

	public ContainerHolder(ContainerObject container, String alias) {
		super(container, alias);
	}
}
