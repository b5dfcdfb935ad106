package oracle.dbtools.restsql.util.binds;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.rest.script.model.bind.SQLBind;

/**
 * Turns the binds of a request into the values to bind, by bind name: each named bind's first
 * value, as its Java value; binds with no value are bound to null.
 */
public class DataValueBindConverter {

	public DataValueBindConverter(List<SQLBind> binds) {
		this.binds = binds;
	}

	public Map<String, Object> convertToMap() {
		Map<String, Object> values = new LinkedHashMap<>();
		if (binds == null) {
			return values;
		}
		for (SQLBind bind : binds) {
			if (bind.getName() == null) {
				continue;
			}
			List<DataValue> in = bind.getInDataValues();
			DataValue value = in == null || in.isEmpty() ? null : in.get(0);
			values.put(bind.getName(), value == null || value.isNull() ? null : value.getTypedValue());
		}
		return values;
	}

	private final List<SQLBind> binds;
}
