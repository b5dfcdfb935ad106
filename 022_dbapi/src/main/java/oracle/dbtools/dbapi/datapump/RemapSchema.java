/*
 * Holds one source and target pair read from the JSON properties of those names. For import jobs
 * DataPumpServlet binds each pair as old_value and value of a REMAP_SCHEMA metadata_remap call,
 * and for exports it ignores them.
 */
package oracle.dbtools.dbapi.datapump;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A schema remapping of a Data Pump import: the objects of the source schema are imported into the
 * target schema.
 */
public class RemapSchema {

	@JsonCreator
	public RemapSchema(@JsonProperty("source") String source, @JsonProperty("target") String target) {
		this.source = source;
		this.target = target;
	}

	@JsonProperty("source")
	public String getSource() {
		return source;
	}

	@JsonProperty("target")
	public String getTarget() {
		return target;
	}

	@Override
	public String toString() {
		// Prints, for example, HR -> HR_DEV.
		return source + " -> " + target;
	}

	private final String source;
	private final String target;
}
