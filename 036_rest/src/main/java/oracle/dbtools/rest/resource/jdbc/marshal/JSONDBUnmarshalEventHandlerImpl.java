/*
 * Keeps a fixed map of aliases to database types, copied at build time, and converts a field's
 * JSON value through its type's getDataValue.
 */
package oracle.dbtools.rest.resource.jdbc.marshal;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataType;

/**
 * Turns JSON field values into the data values of their fields' database types.
 */
public class JSONDBUnmarshalEventHandlerImpl implements JSONDBUnmarshalEventHandler {

	private JSONDBUnmarshalEventHandlerImpl(Map<String, DataType> dataTypes) {
		this.dataTypes = dataTypes;
	}

	public static JSONDBUnmarshalEventHandler.Builder builder() {
		return new BuilderImpl();
	}

	@Override
	public boolean handles(String alias) {
		return dataTypes.containsKey(alias);
	}

	@Override
	public Object value(String alias, Object jsonValue) {
		DataType dataType = dataTypes.get(alias);
		// Fields with no type, and null values, pass through unchanged, so getDataValue never sees
		// null.
		if (dataType == null || jsonValue == null) {
			return jsonValue;
		}
		return dataType.getDataValue(jsonValue);
	}

	private final Map<String, DataType> dataTypes;

	private static class BuilderImpl implements JSONDBUnmarshalEventHandler.Builder {

		@Override
		public JSONDBUnmarshalEventHandler build() {
			// The map is copied in its iteration order and wrapped read-only, so later changes to
			// the caller's map do not reach the handler.
			return new JSONDBUnmarshalEventHandlerImpl(Collections.unmodifiableMap(new LinkedHashMap<>(dataTypes)));
		}

		@Override
		public JSONDBUnmarshalEventHandler.Builder dataTypeMap(Map<String, DataType> dataTypes) {
			// A null map counts as empty, so handles then returns false for every alias.
			this.dataTypes = dataTypes == null ? Collections.emptyMap() : dataTypes;
			return this;
		}

		private Map<String, DataType> dataTypes = Collections.emptyMap();
	}
}
