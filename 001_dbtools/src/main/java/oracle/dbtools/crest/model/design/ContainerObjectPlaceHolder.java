package oracle.dbtools.crest.model.design;

public class ContainerObjectPlaceHolder {

	public ContainerObjectPlaceHolder(DesignPart designPart, DesignObject designObject) {
	}
}
