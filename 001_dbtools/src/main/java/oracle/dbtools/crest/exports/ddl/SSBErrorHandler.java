/*
 * A builder that only carries a label; it is made through the static factory because the
 * constructor is private. It inherits canHandle false, so append writes nothing.
 */
package oracle.dbtools.crest.exports.ddl;

/**
 * The builder that closes a generator of a database site, labelled with the site; it writes no
 * statements of its own.
 */
public class SSBErrorHandler extends AbstractSSB {

	private final Object label;

	private SSBErrorHandler(Object label) {
		this.label = label;
	}

	public Object getLabel() {
		return label;
	}

	public static SSBErrorHandler createInstanceWithErrorLabel(Object label) {
		return new SSBErrorHandler(label);
	}
}
