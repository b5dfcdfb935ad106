/*
 * Supplies the value writer for item columns, a composite that asks its plugins in a fixed order
 * and delegates to the first that accepts the value. The factory is a stateless singleton, and
 * each call makes fresh plugins bound to the given context.
 */
package oracle.dbtools.rest.resource.jdbc.writer;

import java.sql.SQLException;
import java.util.List;

/**
 * Makes the writer of item values: it hands each value to the first plugin that supports it, trying
 * database values, then JSON documents, then plain JDBC values.
 */
public final class JSONWriterPluginFactory {

	private JSONWriterPluginFactory() {
	}

	public static JSONWriterPluginFactory getInstance() {
		return INSTANCE;
	}

	public JSONItemWriterPlugin getJSONItemWriterPlugin(JSONItemWriterPlugin.Context context) {
		// Order matters: a value that more than one plugin accepts is written by the earliest, so
		// the default writer goes last as the catch-all.
		return new CompositeWriter(List.of(new JSONDataValueWriter(context), new OracleJsonValueWriter(context),
				new JSONDefaultWriter(context)));
	}

	private static final JSONWriterPluginFactory INSTANCE = new JSONWriterPluginFactory();

	/**
	 * Chooses a plugin per value; values no plugin supports go to the last, default, plugin.
	 */
	private static final class CompositeWriter implements JSONItemWriterPlugin {

		CompositeWriter(List<JSONItemWriterPlugin> plugins) {
			this.plugins = plugins;
		}

		@Override
		public String getHyperlinkValue(Object value) {
			for (JSONItemWriterPlugin plugin : plugins) {
				if (plugin.isSupportedHyperlinkValue(value)) {
					return plugin.getHyperlinkValue(value);
				}
			}
			// Null when no plugin accepts the value as a hyperlink.
			return null;
		}

		@Override
		public boolean isSupportedHyperlinkValue(Object value) {
			for (JSONItemWriterPlugin plugin : plugins) {
				if (plugin.isSupportedHyperlinkValue(value)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean isSupportedValue(Object value) {
			for (JSONItemWriterPlugin plugin : plugins) {
				if (plugin.isSupportedValue(value)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void writeValue(Object value) throws SQLException {
			for (JSONItemWriterPlugin plugin : plugins) {
				if (plugin.isSupportedValue(value)) {
					plugin.writeValue(value);
					return;
				}
			}
			// When no plugin accepts the value, the last plugin writes it anyway, so writeValue
			// never drops a value even after isSupportedValue returned false.
			plugins.get(plugins.size() - 1).writeValue(value);
		}

		private final List<JSONItemWriterPlugin> plugins;
	}
}
