/*
 * Base class for item writer plugins. It keeps the context they write with and lets subclasses
 * write nested rows back through the item writer.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;
import java.util.Map;

import oracle.dbtools.common.hyperlinks.Hyperlinks;

/**
 * Holds the context of a {@link JSONItemWriterPlugin}.
 */
public abstract class JSONAbstractWriterPlugin implements JSONItemWriterPlugin {

	protected JSONAbstractWriterPlugin(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * Writes a row as an item, with no links, through the item writer, so its values go back
	 * through the writer plugins.
	 */
	protected void writeItem(Map<String, Object> item) throws SQLException {
		// An empty link set is built on each call, so nested items carry no links.
		context.getItemWriter().writeItem(item, Hyperlinks.setBuilder().build());
	}

	private final Context context;
}
