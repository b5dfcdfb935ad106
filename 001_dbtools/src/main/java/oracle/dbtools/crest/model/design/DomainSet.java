package oracle.dbtools.crest.model.design;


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
		return "DOMAIN";
	}

	public Object[] getProtoTypeArray() {
		return new Domain[0];
	}
}
