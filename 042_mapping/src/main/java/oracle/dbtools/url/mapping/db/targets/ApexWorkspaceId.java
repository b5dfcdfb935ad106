/*
 * Identifies a schema by its data source id together with a workspace id. Both parts take part in
 * equality and in the hash code. The same data source with two different workspace ids therefore
 * gives two different keys.
 */
package oracle.dbtools.url.mapping.db.targets;

import java.math.BigInteger;
import java.util.Objects;

import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.pools.SchemaIdentifier;

/**
 * A schema together with the id of the APEX workspace it belongs to.
 */
public final class ApexWorkspaceId implements SchemaIdentifier {

	private final DataSourceIdentifier id;
	private final BigInteger workspaceId;

	public ApexWorkspaceId(DataSourceIdentifier id, BigInteger workspaceId) {
		this.id = id;
		this.workspaceId = workspaceId;
	}

	@Override
	public DataSourceIdentifier id() {
		return id;
	}

	public BigInteger workspaceId() {
		return workspaceId;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ApexWorkspaceId)) {
			return false;
		}
		ApexWorkspaceId other = (ApexWorkspaceId) obj;
		// BigInteger compares by value, so two separately built workspace ids of 42 are equal; a
		// null part equals only null.
		return Objects.equals(id, other.id) && Objects.equals(workspaceId, other.workspaceId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(id, workspaceId);
	}

	@Override
	public String toString() {
		// For example, an id that prints as X with workspace 42 gives "X workspace=42".
		return id + " workspace=" + workspaceId;
	}
}
