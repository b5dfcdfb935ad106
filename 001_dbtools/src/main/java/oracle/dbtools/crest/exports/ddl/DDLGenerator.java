/*
 * Runs an ordered list of statement builders over each object. Each builder decides through
 * canHandle whether it writes, so one object may get statements from several builders.
 */
package oracle.dbtools.crest.exports.ddl;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the DDL of objects with its statement builders: for an object, each builder that handles
 * it appends its statements, in the order the builders were added.
 */
public class DDLGenerator {

	/**
	 * For one object, statements appear in the order the builders were added.
	 */
	private final List<AbstractSSB> builders = new ArrayList<>();
	private Object label;

	public void setLabel(Object label) {
		this.label = label;
	}

	public Object getLabel() {
		return label;
	}

	/** Adds a statement builder. */
	public void append(Object builder) {
		// Casts, so anything that is not an AbstractSSB fails here with a ClassCastException.
		builders.add((AbstractSSB) builder);
	}

	/** Appends the statements of the object, pretty printed. */
	public void appendDDLFor(StringBuffer stringBuffer, Object object) {
		appendDDLFor(stringBuffer, object, true);
	}

	public void appendDDLFor(StringBuffer stringBuffer, Object object, boolean prettyPrint) {
		for (AbstractSSB builder : builders) {
			builder.append(stringBuffer, object, prettyPrint);
		}
	}
}
