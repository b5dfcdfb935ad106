/*
 * An immutable pair of a container object and an alias, both fixed at construction; the
 * constructor checks neither, so either may be null.
 */
package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.ContainerObject;

/**
 * A table or view that a view's query reads, with the alias it is read under.
 */
public class ContainerHolder {

	private final ContainerObject container;

	private final String alias;

	public ContainerHolder(ContainerObject container, String alias) {
		this.container = container;
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}

	public ContainerObject getContainer() {
		return container;
	}
}
