package oracle.dbtools.crest.model.design.relational;

import oracle.dbtools.crest.model.design.ContainerObject;

public class ContainerHolder {

	public ContainerHolder(ContainerObject containerObject, String name) {
	}

	public String getAlias() {
		return null;
	}

	public ContainerObject getContainer() {
		return null;
	}
}
