/*
 * Names design properties as string constants so that every user of a property spells its name the
 * same way.
 */
package oracle.dbtools.crest.model.design;

public class PropertyNames {

	public static final String NAME = "Name"; //$NON-NLS-1$

	public static final String STRUCTURED_TYPE = "Structured Type"; //$NON-NLS-1$

	public static final String COLUMNS_ORDER = "Columns Order"; //$NON-NLS-1$

	public static final String MATERIALIZED_QUERY = "Materialized Query"; //$NON-NLS-1$

	public static final String ON_PREBUILT_TABLE = "On Prebuilt Table"; //$NON-NLS-1$

	public static final String MATERIALIZED_QUERY_TABLE = "Materialized Query Table"; //$NON-NLS-1$

	/**
	 * Differs from PropertiesComparator.COMMENT_IN_RDBMS ("COMMENT_IN_RDBMS"), so the two
	 * constants are not equal strings.
	 */
	public static final String COMMENT_IN_RDBMS = "Comment in RDBMS"; //$NON-NLS-1$
}
