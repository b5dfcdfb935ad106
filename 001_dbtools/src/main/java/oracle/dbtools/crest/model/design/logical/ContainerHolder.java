package oracle.dbtools.crest.model.design.logical;

import oracle.dbtools.crest.model.design.ContainerObject;

public class ContainerHolder {

	public ContainerHolder(ContainerObject containerObject, String name) {
	}
}
