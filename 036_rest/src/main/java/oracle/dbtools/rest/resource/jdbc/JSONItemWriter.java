/*
 * Writes one row-like map as JSON through a JSONWriter, lifting specially named columns out as
 * hyperlinks or inline JSON. writeItem applies the optional item filter and classifies each column
 * by name. It then builds a new column map and link set, applies the link filter, writes the
 * columns through appendItem and writes the links through the hyperlink serializer. Unless
 * appendMode is set, all of this is wrapped in startObject/endObject. Each value is written by a
 * JSONItemWriterPlugin obtained from a factory; the plugin is given a context exposing this
 * writer, its dependencies and the JSONWriter, so it can call back into them. Grafting on the
 * JSONWriter is switched per write and reset to false in finally blocks.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.sql.SQLException;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;

import oracle.dbtools.common.hyperlinks.HyperlinkSet;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.json.marshal.JSONInlineMarshalException;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.HyperlinkSerializer;
import oracle.dbtools.rest.resource.jdbc.writer.JSONItemWriterPlugin;
import oracle.dbtools.rest.resource.jdbc.writer.JSONWriterPluginFactory;

/**
 * A utility for writing JSON for a single item. Behaves like {@linkplain JSONWriter} but knows more about
 * resource serialization - e.g. that some columns should be elevated out of the item and represented
 * as hyperlinks or marked as inline
 */
public class JSONItemWriter {
	/**
	 * The plugin is created last among the writer-side fields, with a context whose getters read
	 * deps and json, so both fields are already set when the plugin is made.
	 */
	public JSONItemWriter(Dependencies deps, UriRequest uri, JSONWriter json, ResourceBundle resourceBundle) {
		this.deps = deps;
		this.log = deps.log;
		this.json = json;
		this.linksSerializer = new JSONHyperlinkSerializer(uri, json);
		this.topLevelWriter = JSONWriterPluginFactory.getInstance().getJSONItemWriterPlugin( new ContextImpl() );
		this.resourceBundle = resourceBundle;
	}

	public void appendItem(Map<String, Object> item) throws SQLException {
		appendItem(item, false);
	}

    /**
     * When graftToParent is true, no property names are written and values are grafted into a
     * container the caller has already opened. A JSONInlineMarshalException on one column is
     * written as an exception value under that column's key, and the remaining columns are still
     * written.
     */
    public void appendItem(Map<String, Object> item, boolean graftToParent) throws SQLException {
		
		try {
		    if (graftToParent) {
		    	// So we serialize the item in place relative to the parent
		    	// It is expected that the output has already begun an object or array
		    	json.graftChildren(true);
		    }
					
		    for (Map.Entry<String, Object> column: item.entrySet()) {
		    	if (!graftToParent) {
		    		// Only need to write the property name if we have 'nesting' closer to root
		    		json.propertyName(column.getKey());
		    	}
			
		    	try {
		    		writeValue(column.getValue(), graftToParent);
		    	} catch (JSONInlineMarshalException e) {
		    		e.writeExceptionValue(json, column.getKey());
		    	}
		
		    }
		} finally {
			// Resets grafting even on failure, so later writes on the shared JSONWriter are not
			// grafted by accident.
			json.graftChildren(false);
		}
				
	}

	public void writeItem (Map<String, Object> item, HyperlinkSet links) throws SQLException {
		// Call the more complete api and take all defaults
		writeItem(item, links, Options.builder().build());
	}
	
	/**
	 * If the item filter returns null for the columns or for the links, the unfiltered input is
	 * kept. The caller's map is never modified; a new immutable map is built instead.
	 */
	public void writeItem (Map<String, Object> item, HyperlinkSet links, Options options) throws SQLException {
		// First just apply the filter to the item and/or links
		if (options.itemFilter() != null) {
			Map<String, Object> filteredItem = options.itemFilter().filterColumns(item);
			if (filteredItem != null) {
				item = filteredItem;
			}
		}

		// Incrementally build the filtered item without mutating the original
		ImmutableMap.Builder<String, Object> columns = Immutables.maps().builder();
		HyperlinkSet.Builder hyperlinks = links.modify();
		
		if (!options.appendMode()) {
			json.startObject();
		}
		
        // Iterate through and serialize each JSON column
		for (Map.Entry<String, Object> column: item.entrySet()) {
			String name = column.getKey();
			Object value = column.getValue();
			// See if it is a special column
			ColumnClassification columnType = options.createHyperLinks() ? ColumnClassification.classify(name) : ColumnClassification.NONE; 
			
			if (columnType.isJson()) {				
				// This is inline JSON.
				InlineJSONValue inlineJSON = new InlineJSONValue(columnType.name(), value);
				// Inline JSON values are stored under the classified name, and unsupported values
				// are only logged and dropped.
				if (inlineJSON.isSupportedValue()) {
					columns.add(columnType.name(), inlineJSON);
				} else {
					log.fine("Column:" + columnType + "cannot be used as inline JSON - incompatible value");
				}
			} else if (columnType.isHyperlink()) {
				// Some of the values may have encoded urls
				String relPath = isSupportedHyperlinkValue(value) ? getHyperlinkValue(value) : null;
				
				if (relPath != null) {
					// We fully support this kind of column value
					String title = columnType.hasTargetAttributes() ? title(columnType.targetAttributeIdentifier(), item) : null;
					hyperlinks.add(columnType.name(), relPath, columnType.isTemplated(), title);
				} else {
					log.fine("Column:" + columnType + "cannot be used as a hyperlink - incompatible value");
				}
				
			} else if (columnType.isTargetAttribute()) {
				log.finest("Target attribute column: " + name + " found. It will be used if there is a corresponding link relation.");
			} else {
				// Plain columns are kept only if the plugin can marshal them; all others are
				// logged and omitted from the output.
				if (isSupportedValue(value)) {
					// Only add those columns which provide values we can marshal
					columns.add(name, value);
				} else {
					log.fine("Ignoring column: " + name + " of unsupported type: " + value.getClass().getName());
				}
			}
		}
		
		item = columns.build();
		links = hyperlinks.build();
		if (options.itemFilter() != null) {
			HyperlinkSet filteredLinks = options.itemFilter().filterLinks(links);
			if (filteredLinks != null) {
				links = filteredLinks;
			}
		}

		// mapItemToRootObject is passed as the graft flag, so the columns merge into the enclosing
		// container without property names.
		appendItem(item, options.mapItemToRootObject());
			
		// Links are written after the columns, inside the same object.
		linksSerializer.write(links);
		
		if (!options.appendMode()) {
			json.endObject();
		}
	}
	
	/**
	 * Looks up "$title[id]" first and returns its value as a string, which can be null. If that
	 * key is absent, it looks up "^title[id]"; for example, id "self" gives "$title[self]", then
	 * "^title[self]". The second value is used as a resource bundle key. If there is no bundle, or
	 * the lookup throws, the literal itself is returned.
	 */
	private String title(String targetAttributeIdentifier, Map<String, Object> item) {
		if (targetAttributeIdentifier != null) {
			//first look for a string by name, if not found then see whether there is a translatable string available.
			StringBuilder titleColumnNameBuilder = new StringBuilder();
			titleColumnNameBuilder.append("$");
			titleColumnNameBuilder.append("title");
			titleColumnNameBuilder.append("[");
			titleColumnNameBuilder.append(targetAttributeIdentifier);
			titleColumnNameBuilder.append("]");
			if (item.containsKey(titleColumnNameBuilder.toString())) {
				return Objects.toString(item.get(titleColumnNameBuilder.toString()), null);
			} else {
				// Swaps only the leading "$" for "^" and leaves the rest of the key as built.
				titleColumnNameBuilder.replace(0, 1, "^");
				if (item.containsKey(titleColumnNameBuilder.toString())) {
					String literal = Objects.toString(item.get(titleColumnNameBuilder.toString()), null);
					if (literal == null) {
						return null;
					}
					//There may or may not be a bundle to use, try it, if it fails return the string
					if (resourceBundle() == null) {
						log.info("No resource bundle defined. Can not translate a literal: " + literal);
					} else {
						try {
							return resourceBundle().getString(literal);
						} catch (Throwable t) {
							log.info("Could not translate a literal: " + literal + ". Exception occurred: " + t.getMessage());
						}
					}
					return literal;
				}
			}
		}
		return null;
	}
	
	private ResourceBundle resourceBundle() {
		return this.resourceBundle;
	}
	
	public void writeValue(Object value) throws SQLException {
		writeValue(value, false);
	}
	
	/**
	 * Grafting is enabled only for the duration of this one plugin write, then reset.
	 */
	public void writeValue(Object value, boolean toParentContainer) throws SQLException {
		
		try {
			json.graftChildren(toParentContainer);
			topLevelWriter.writeValue(value);
		} finally {
			json.graftChildren(false);
		}
	}
	
	/**
	 * Gives the plugin access to this writer's dependencies, to this writer itself, and to the
	 * underlying JSONWriter.
	 */
	private class ContextImpl implements JSONItemWriterPlugin.Context {
		@Override
		public Dependencies getDependencies() {
			return JSONItemWriter.this.deps;
		}
		
		@Override
		public JSONItemWriter getItemWriter() {
			return JSONItemWriter.this;
		}
		
		@Override
		public JSONWriter getJSONWriter() {
			return JSONItemWriter.this.json;
		}
	}
	
	/**
	 * Defaults come from Builder: no item filter, hyperlinks created, a complete object written,
	 * and no grafting into the parent.
	 */
	public static class Options {

		private final ItemFilter itemFilter;
		private final boolean createHyperLinks;
		private final boolean appendMode;
		private final boolean mapItemToRootObject;
		
		protected Options(Builder builder) {
			itemFilter = builder.itemFilter;
			createHyperLinks = builder.createHyperLinks;
			appendMode = builder.appendMode;
			mapItemToRootObject = builder.mapItemToRootObject;			
		}

		public ItemFilter itemFilter() {
			return itemFilter;
		}

		public boolean createHyperLinks() {
			return createHyperLinks;
		}
		
		public boolean appendMode() {
			return appendMode;
		}

		public boolean mapItemToRootObject() {
			return mapItemToRootObject;
		}

		public static Builder builder() {
			return new Builder();
		}
		
		public static Builder builder(Options options) {
			return new Builder(options);
		}
		
		public static Builder builder(Builder template) {
			return new Builder(template);
		}
		
		public static class Builder {
			
			protected Builder() {
				
			}
			
			/**
			 * Copies every option from a built Options, so one setting can be changed without
			 * restating the rest.
			 */
			protected Builder(Options options) {
				itemFilter = options.itemFilter();
				createHyperLinks = options.createHyperLinks();
				appendMode = options.appendMode();
				mapItemToRootObject = options.mapItemToRootObject();
			}
			
			protected Builder(Builder template) {
				itemFilter = template.itemFilter;
				createHyperLinks = template.createHyperLinks;
				appendMode = template.appendMode;
				mapItemToRootObject = template.mapItemToRootObject;
			}
			
			public Builder itemFilter(ItemFilter itemFilter) {
				this.itemFilter = itemFilter;
				return this;
			}
			
			public Builder createHyperLinks(boolean createHyperLinks) {
				this.createHyperLinks = createHyperLinks;
				return this;
			}
			
			public Builder appendMode(boolean appendMode) {
				this.appendMode = appendMode;
				return this;
			}
			
			public Builder mapItemToRootObject(boolean mapItemToRootObject) {
				this.mapItemToRootObject = mapItemToRootObject;
				return this;
			}
			
			public Options build() {
				return new Options(this);
			}
			
			private ItemFilter itemFilter = null;
			private boolean createHyperLinks = true;
			private boolean appendMode = false;
			private boolean mapItemToRootObject = false;
		}
	}
	
	private String getHyperlinkValue(Object value) {
		return topLevelWriter.getHyperlinkValue(value);
	}

	/**
	 * Logs the unsupported type, or "null" for a null value, before returning the plugin's
	 * verdict.
	 */
	private boolean isSupportedHyperlinkValue(Object value) {
		boolean supported = topLevelWriter.isSupportedHyperlinkValue(value);
		if (!supported) {
			String className = value != null ? value.getClass().getName() : "null";
			log.fine("Values of type: " + className + " cannot be used as a hyperlink");
		}
		
		return supported;
	}

	private boolean isSupportedValue(Object value) {
		return topLevelWriter.isSupportedValue(value);
	}

	private final Dependencies deps;
	private final Log log;
	private final JSONWriter json;
	private final HyperlinkSerializer linksSerializer;
	private final JSONItemWriterPlugin topLevelWriter;
	private final ResourceBundle resourceBundle;
	
	private static final String ALTERNATE_REL = "alternate";
	private static final String EXTENSION_SEPARATOR = ".";
	private static final String JSON_EXTENSION = "json";
	private static final String YAML_EXTENSION = "yaml";
	private static final String JSON_OPENAPI_CONTENT_TYPE = "application/vnd.open-api+json";
	private static final String YAML_OPENAPI_CONTENT_TYPE = "application/vnd.open-api+yaml";
}
