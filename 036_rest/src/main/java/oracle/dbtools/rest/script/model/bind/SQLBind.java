/*
 * Describes one bind as a read-only value built through a Builder. The bind mode maps to the
 * statement layer's ParameterAccess, and either an index or a name identifies which placeholder
 * the bind fills.
 */
package oracle.dbtools.rest.script.model.bind;

import java.util.List;
import java.util.Map;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;

/**
 * A bind of a request's statements: its name or position, its database type, whether it passes
 * values in, out or both, and the values it passes in.
 */
public interface SQLBind {

	/**
	 * How the bind was defined.
	 */
	enum BindDefinitionType {
		/**
		 * In a JSON request body.
		 */
		JSON,
		/**
		 * In a script module.
		 */
		XML
	}

	/**
	 * Whether the bind passes in one value, or a value per run of a batch.
	 */
	enum BindProcess {
		INDIVIDUAL, BATCH
	}

	/**
	 * Direction of the bind: whether values go into the statement, come out of it, or both.
	 */
	enum BindMode {
		IN, OUT, INOUT;

		/**
		 * The parameter access the mode stands for.
		 */
		public ParameterAccess access() {
			// OUT and INOUT map to the access of the same name; IN, the only other constant, falls
			// to the default and gives ParameterAccess.IN.
			switch (this) {
			case OUT:
				return ParameterAccess.OUT;
			case INOUT:
				return ParameterAccess.INOUT;
			default:
				return ParameterAccess.IN;
			}
		}
	}

	/**
	 * The access the statement layer uses; BindMode.access gives the one that matches a mode.
	 */
	ParameterAccess getAccess();

	BindDefinitionType getBindDefinitionType();

	/**
	 * The JSON the bind was defined by, or null.
	 */
	JSONObject getBindJSONObject();

	BindProcess getBindProcess();

	/**
	 * The database type that values are read and written as.
	 */
	DataType getDataType();

	/**
	 * The one based position of a positional bind, or null.
	 */
	Number getIndex();

	/**
	 * The values passed in: one, or one per run of a batch.
	 */
	List<DataValue> getInDataValues();

	BindMode getMode();

	/**
	 * The name of a named bind, or null.
	 */
	String getName();

	/**
	 * The bind names the statements use, in order of first use.
	 */
	List<String> getParameters();

	Map<String, Object> getProperties();

	/**
	 * Builds {@link SQLBind} instances.
	 */
	interface Builder {

		/**
		 * Records whether the bind came from a JSON body or from a script module.
		 */
		Builder bindDefinitionType(BindDefinitionType bindDefinitionType);

		Builder bindJSONObject(JSONObject bindJSONObject);

		Builder bindProcess(BindProcess bindProcess);

		SQLBind build();

		Builder dataType(DataType dataType);

		Builder inDataValues(List<DataValue> inDataValues);

		Builder index(Number index);

		Builder mode(BindMode mode);

		Builder name(String name);

		Builder parameters(List<String> parameters);

		Builder properties(Map<String, Object> properties);
	}
}
