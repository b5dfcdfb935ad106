/*
 * Holds one query text with its id, the inclusive range of versions it suits and its declared
 * binds. ObjectQueries builds these objects and picks one through suits, while getHostBinds merges
 * the binds found in the text with the declared tooltips.
 */
package oracle.dbtools.raptor.query;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.utils.Version;

/**
 * A query text for a range of database versions.
 */
public final class Query {
	private final String id;
	private final Version maxVersion;
	private Version minVersion;
	private String sql;
	/**
	 * Never null, because setBinds replaces a null argument with an empty list.
	 */
	private List<Bind> binds = new ArrayList<>();

	/**
	 * A query with no text yet, for every version.
	 */
	public Query() {
		this(null, null, null, null);
	}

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

	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * Same as getMinVersion.
	 */
	public Version getMinversion() {
		return minVersion;
	}

	public void setMinversion(Version minVersion) {
		this.minVersion = minVersion;
	}

	/**
	 * The binds the query declares, with their tooltips.
	 */
	public List<Bind> getBinds() {
		return binds;
	}

	public void setBinds(List<Bind> binds) {
		this.binds = binds == null ? new ArrayList<>() : binds;
	}

	/**
	 * The binds a host command's text uses (:name), in order of first use, each with the tooltip of
	 * the declared bind of that name when there is one.
	 */
	public List<Bind> getHostBinds() {
		// Null text is parsed as empty and gives no binds. Names are matched ignoring case, and
		// when several declared binds share a name, the last one's tooltip wins.
		List<Bind> hostBinds = Parser.getInstance().getBinds(sql == null ? "" : sql, false);
		for (Bind hostBind : hostBinds) {
			for (Bind bind : binds) {
				if (bind.getName() != null && bind.getName().equalsIgnoreCase(hostBind.getName())) {
					hostBind.setTooltip(bind.getTooltip());
				}
			}
		}
		return hostBinds;
	}

	/**
	 * @return true when the query suits the version; every query suits an unknown version
	 */
	public boolean suits(Version version) {
		if (version == null) {
			return true;
		}
		// Both bounds are inclusive and a null bound is open, so a query with neither bound suits
		// every version.
		return (minVersion == null || minVersion.compareTo(version) <= 0) && (maxVersion == null || maxVersion.compareTo(version) >= 0);
	}

	@Override
	public String toString() {
		return sql;
	}
}
