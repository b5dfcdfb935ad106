/*
 * Defines what a column value writer must do: report which values and hyperlink values it
 * supports, turn a value into hyperlink text, and write a value using the JSON writer and the
 * other tools its Context provides.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;

import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.jdbc.Dependencies;
import oracle.dbtools.rest.resource.jdbc.JSONItemWriter;

/**
 * Writes the column values of an item, of the kinds it supports, as JSON.
 */
public interface JSONItemWriterPlugin {

	/**
	 * What a plugin writes with.
	 */
	interface Context {

		Dependencies getDependencies();

		/**
		 * The item writer, for values such as nested result sets that are written as items.
		 */
		JSONItemWriter getItemWriter();

		JSONWriter getJSONWriter();
	}

	/**
	 * The value as the text of a hyperlink, or null when it cannot be one.
	 */
	String getHyperlinkValue(Object value);

	/**
	 * Whether the value can be the text of a hyperlink.
	 */
	boolean isSupportedHyperlinkValue(Object value);

	/**
	 * Whether this plugin writes the value.
	 */
	boolean isSupportedValue(Object value);

	/**
	 * The composite in JSONWriterPluginFactory calls this on its last plugin even for values that
	 * plugin reported as unsupported.
	 */
	void writeValue(Object value) throws SQLException;
}
