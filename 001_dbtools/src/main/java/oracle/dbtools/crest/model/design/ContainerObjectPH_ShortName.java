/*
 * Wraps a design object as a placeholder by passing it to the base placeholder constructor.
 */
package oracle.dbtools.crest.model.design;

/**
 * Stands for a key or a relation of a container in one of the container's lists.
 */
public class ContainerObjectPH_ShortName extends DesignObjectPlaceHolder {

	public ContainerObjectPH_ShortName(DesignPart designPart, DesignObject designObject) {
		super(designObject);
	}
}
