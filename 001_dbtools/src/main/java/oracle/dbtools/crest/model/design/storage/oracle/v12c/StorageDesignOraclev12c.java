package oracle.dbtools.crest.model.design.storage.oracle.v12c;

import oracle.dbtools.crest.model.design.storage.RDBMSType;

/**
 * Physical model of an Oracle Database 12c.
 */
public class StorageDesignOraclev12c {

	/**
	 * Type descriptor shared by every instance; the default type of native data type lookups.
	 */
	public static final RDBMSType RDBMS_TYPE = new RDBMSType(
			"ORACLE", "Oracle Database", "12c", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"oracle.dbtools.crest.model.design.storage.oracle.v12c.StorageDesignOraclev12c", //$NON-NLS-1$
			10);
}
