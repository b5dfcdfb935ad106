package oracle.dbtools.crest.model.design;

public class PropertyNames {

	public static final String NAME = "NAME";

	public static final String STRUCTURED_TYPE = "STRUCTURED_TYPE";

	public static final String COLUMNS_ORDER = "COLUMNS_ORDER";

	public static final String MATERIALIZED_QUERY = "MATERIALIZED_QUERY";

	public static final String ON_PREBUILT_TABLE = "ON_PREBUILT_TABLE";

	public static final String MATERIALIZED_QUERY_TABLE = "MATERIALIZED_QUERY_TABLE";

	public static final String COMMENT_IN_RDBMS = "COMMENT_IN_RDBMS";
}
