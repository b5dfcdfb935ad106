/*
 * Holds a design's domains and makes new ones through the design, which gives each a new ID.
 * getDefaultDomain creates the fallback domain lazily on first call.
 */
package oracle.dbtools.crest.model.design;

/**
 * The domains of a design; the default domain (of the unknown logical type) is the type of
 * the objects that have no other.
 */
public class DomainSet extends DesignObjectSet {

	private Domain defaultDomain;

	public DomainSet(DesignPart designPart) {
		super(designPart);
	}

	/** A new domain in the set, with a new ID. */
	public Domain createDomain() {
		return (Domain) getDesign().addNewObject(this, new Domain(getDesignPart()), null);
	}

	public Domain getDefaultDomain() {
		// The first call builds the default domain, names it, flags it as default, gives it the
		// unknown logical type and registers it with the design. Later calls return that same
		// instance. If the logical type set has no unknown type yet, the domain's logical type is
		// whatever getByName gives for a missing name.
		if (defaultDomain == null) {
			defaultDomain = new Domain(getDesignPart());
			defaultDomain.setName("Unknown"); //$NON-NLS-1$
			defaultDomain.setDefault(true);
			defaultDomain.setLogicalDatatype((LogicalDatatype) getDesign().getLogicalDatatypeSet()
					.getByName(LogicalDatatypeSet.UNKNOWN));
			getDesign().addNewObject(this, defaultDomain, null);
		}
		return defaultDomain;
	}

	protected String getDefaultNamePrefix() {
		return "Domain"; //$NON-NLS-1$
	}

	protected Object[] getProtoTypeArray() {
		return new Domain[0];
	}
}
