package oracle.dbtools.crest.model.design;

public class ContainerObjectPH_ShortName {

	public ContainerObjectPH_ShortName(DesignPart designPart, DesignObject designObject) {
	}
}
