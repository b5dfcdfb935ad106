package oracle.dbtools.crest.model.design;

import java.util.List;

/**
 * The domains of a design part.
 */
public class DomainSet extends DesignObjectSet {

	public DomainSet(DesignPart designPart) {
		super(designPart);
	}

	public Domain createDomain() {
		return null;
	}

	public Domain getDefaultDomain() {
		return null;
	}

	public String getDefaultNamePrefix() {
		return null;
	}

	public Object[] getProtoTypeArray() {
		return null;
	}

	public void addAllElementsTo(List list) {
	}
}
