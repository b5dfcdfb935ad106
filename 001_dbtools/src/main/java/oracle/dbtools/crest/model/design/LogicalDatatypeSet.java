package oracle.dbtools.crest.model.design;

/**
 * The logical data types of a design.
 */
public class LogicalDatatypeSet {

	/**
	 * Name of the logical type that stands for an unknown type.
	 */
	public static final String UNKNOWN = "unknown"; //$NON-NLS-1$
}
