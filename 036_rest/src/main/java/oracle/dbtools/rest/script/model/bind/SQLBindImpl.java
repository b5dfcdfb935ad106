/*
 * Holds one bind of a REST script statement as an immutable value. A mutable Builder collects the
 * settings and starts from defaults, and build() hands the builder to the private constructor,
 * which copies every list and map it holds. Later changes to the collections passed to the builder
 * therefore do not reach a built bind. Null for the bind process, mode, IN values, parameters or
 * properties falls back to individual, IN and empty collections, while the name, index, data type
 * and JSON object keep whatever was set, null included.
 */
package oracle.dbtools.rest.script.model.bind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;

/**
 * An immutable {@link SQLBind}; by default an individual IN bind defined in XML.
 */
public class SQLBindImpl implements SQLBind {

	/**
	 * Wraps copies of the builder's collections as unmodifiable, so neither a caller changing the
	 * list it gave the builder nor one trying to change a getter's result can alter this bind.
	 * Nothing here keeps a reference to the builder, so the builder can build again after this.
	 */
	private SQLBindImpl(Builder builder) {
		this.bindDefinitionType = builder.bindDefinitionType;
		this.bindJSONObject = builder.bindJSONObject;
		this.bindProcess = builder.bindProcess;
		this.dataType = builder.dataType;
		this.inDataValues = Collections.unmodifiableList(new ArrayList<>(builder.inDataValues));
		this.index = builder.index;
		this.mode = builder.mode;
		this.name = builder.name;
		this.parameters = Collections.unmodifiableList(new ArrayList<>(builder.parameters));
		this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(builder.properties));
	}

	@Override
	public ParameterAccess getAccess() {
		// Derived from the mode on each call rather than stored; mode is never null because the
		// builder replaces a null mode with IN.
		return mode.access();
	}

	@Override
	public BindDefinitionType getBindDefinitionType() {
		return bindDefinitionType;
	}

	@Override
	public JSONObject getBindJSONObject() {
		return bindJSONObject;
	}

	@Override
	public BindProcess getBindProcess() {
		return bindProcess;
	}

	@Override
	public DataType getDataType() {
		return dataType;
	}

	@Override
	public Number getIndex() {
		// Null when the builder was never given an index, since the builder sets no default for
		// it.
		return index;
	}

	@Override
	public List<DataValue> getInDataValues() {
		return inDataValues;
	}

	@Override
	public BindMode getMode() {
		return mode;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<String> getParameters() {
		return parameters;
	}

	@Override
	public Map<String, Object> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		// Leaves out the data type, IN values, JSON object and properties, so printing a bind
		// never writes its values.
		return "SQLBind [name=" + name + ", index=" + index + ", mode=" + mode + ", bindProcess=" + bindProcess + "]";
	}

	private final BindDefinitionType bindDefinitionType;
	private final JSONObject bindJSONObject;
	private final BindProcess bindProcess;
	private final DataType dataType;
	private final List<DataValue> inDataValues;
	private final Number index;
	private final BindMode mode;
	private final String name;
	private final List<String> parameters;
	private final Map<String, Object> properties;

	/**
	 * Builds {@link SQLBindImpl} instances.
	 */
	public static class Builder implements SQLBind.Builder {

		@Override
		public Builder bindDefinitionType(BindDefinitionType bindDefinitionType) {
			this.bindDefinitionType = bindDefinitionType;
			return this;
		}

		@Override
		public Builder bindJSONObject(JSONObject bindJSONObject) {
			this.bindJSONObject = bindJSONObject;
			return this;
		}

		@Override
		public Builder bindProcess(BindProcess bindProcess) {
			// A null argument restores the default instead of clearing the field, so
			// getBindProcess never returns null.
			this.bindProcess = bindProcess == null ? BindProcess.INDIVIDUAL : bindProcess;
			return this;
		}

		@Override
		public SQLBind build() {
			return new SQLBindImpl(this);
		}

		@Override
		public Builder dataType(DataType dataType) {
			this.dataType = dataType;
			return this;
		}

		@Override
		public Builder inDataValues(List<DataValue> inDataValues) {
			// Null becomes an empty list here, so the constructor's copy never receives null and
			// getInDataValues is never null.
			this.inDataValues = inDataValues == null ? Collections.emptyList() : inDataValues;
			return this;
		}

		@Override
		public Builder index(Number index) {
			this.index = index;
			return this;
		}

		@Override
		public Builder mode(BindMode mode) {
			// Null restores IN, which keeps getAccess free of a null mode.
			this.mode = mode == null ? BindMode.IN : mode;
			return this;
		}

		@Override
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder parameters(List<String> parameters) {
			// Null becomes an empty list for the same reason as the IN values.
			this.parameters = parameters == null ? Collections.emptyList() : parameters;
			return this;
		}

		@Override
		public Builder properties(Map<String, Object> properties) {
			// Null becomes an empty map, so the constructor's LinkedHashMap copy always has a map
			// to copy, keeping insertion order.
			this.properties = properties == null ? Collections.emptyMap() : properties;
			return this;
		}

		/**
		 * With no setter called, build() gives an XML-defined individual IN bind with no values,
		 * parameters or properties, and a null name, index, data type and JSON object.
		 */
		private BindDefinitionType bindDefinitionType = BindDefinitionType.XML;
		private JSONObject bindJSONObject;
		private BindProcess bindProcess = BindProcess.INDIVIDUAL;
		private DataType dataType;
		private List<DataValue> inDataValues = Collections.emptyList();
		private Number index;
		private BindMode mode = BindMode.IN;
		private String name;
		private List<String> parameters = Collections.emptyList();
		private Map<String, Object> properties = Collections.emptyMap();
	}
}
