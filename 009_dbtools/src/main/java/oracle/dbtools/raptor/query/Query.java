package oracle.dbtools.raptor.query;

import oracle.dbtools.common.utils.Version;

/**
 * A query text for a range of database versions.
 */
public final class Query {
	private final String id;
	private final Version maxVersion;
	private final Version minVersion;
	private final String sql;

	public Query(String id, String sql, Version minVersion, Version maxVersion) {
		this.id = id;
		this.sql = sql;
		this.minVersion = minVersion;
		this.maxVersion = maxVersion;
	}

	public String getID() {
		return id;
	}

	public Version getMaxVersion() {
		return maxVersion;
	}

	public Version getMinVersion() {
		return minVersion;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * @return true when the query suits the version; every query suits an unknown version
	 */
	public boolean suits(Version version) {
		if (version == null) {
			return true;
		}
		return (minVersion == null || minVersion.compareTo(version) <= 0) && (maxVersion == null || maxVersion.compareTo(version) >= 0);
	}

	@Override
	public String toString() {
		return sql;
	}
}
