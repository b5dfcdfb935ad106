/*
 * Builds one value from a stream of JSON tokens, using a stack of open maps and lists and a stack
 * of pending property names. Each completed scalar or container is added to the container on top
 * of the stack, under the latest pushed name when that container is a map. When nothing is open,
 * the value becomes the result and PRODUCED is returned, then FINISHED for every later token. The
 * datatype is only held for callers.
 */
package oracle.dbtools.rest.resource.jdbc.marshal;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.json.marshal.JSONUnmarshalEventHandler;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * Reads one JSON value, token by token, for a value of a database type: a scalar as its value (a
 * fragment, when allowed), and an object or array as a map or list of the values within. The value
 * is produced when its last token is accepted.
 */
public class JSONDataValueUnmarshalEventHandler implements JSONUnmarshalEventHandler {

	private JSONDataValueUnmarshalEventHandler(Builder builder) {
		this.allowFragment = builder.allowFragment;
		this.datatype = builder.datatype;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Takes the next token of the value.
	 */
	@Override
	public JSONUnmarshalEventHandler.Acceptance accept(JSONToken token) {
		// Once the result is produced, later tokens are not examined.
		if (finished) {
			return JSONUnmarshalEventHandler.Acceptance.FINISHED;
		}
		switch (token.type()) {
		case START_OBJECT:
			open(new LinkedHashMap<String, Object>());
			return JSONUnmarshalEventHandler.Acceptance.ACCEPTED;
		case START_ARRAY:
			open(new ArrayList<Object>());
			return JSONUnmarshalEventHandler.Acceptance.ACCEPTED;
		case PROPERTY_NAME:
			// A property name is taken only directly inside an object.
			if (containers.isEmpty() || !(containers.peek() instanceof Map)) {
				return JSONUnmarshalEventHandler.Acceptance.REJECTED;
			}
			names.push(String.valueOf(token.value()));
			return JSONUnmarshalEventHandler.Acceptance.ACCEPTED;
		case END_OBJECT:
		case END_ARRAY:
			if (containers.isEmpty()) {
				return JSONUnmarshalEventHandler.Acceptance.REJECTED;
			}
			// Closing pops the container and files it like any other value. For {"a":[1,2]}, the
			// map is pushed, then "a", then the list; 1 and 2 go into the list, END_ARRAY puts the
			// list under "a", and END_OBJECT leaves nothing open, so the map becomes the result.
			return value(containers.pop());
		default:
			// A scalar with nothing open is the whole value only when fragments are allowed;
			// otherwise it is rejected.
			if (containers.isEmpty() && !allowFragment) {
				return JSONUnmarshalEventHandler.Acceptance.REJECTED;
			}
			return value(token.value());
		}
	}

	/**
	 * The database type the value is read for.
	 */
	public DataType datatype() {
		return datatype;
	}

	/**
	 * The value read, once produced.
	 */
	public Object getResult() {
		return result;
	}

	private void open(Object container) {
		containers.push(container);
	}

	@SuppressWarnings("unchecked")
	private JSONUnmarshalEventHandler.Acceptance value(Object value) {
		if (containers.isEmpty()) {
			result = value;
			finished = true;
			return JSONUnmarshalEventHandler.Acceptance.PRODUCED;
		}
		Object parent = containers.peek();
		// In a map, the value takes the most recently pushed name, and each value consumes exactly
		// one name.
		if (parent instanceof Map) {
			((Map<String, Object>) parent).put(names.pop(), value);
		} else {
			((List<Object>) parent).add(value);
		}
		return JSONUnmarshalEventHandler.Acceptance.ACCEPTED;
	}

	private final boolean allowFragment;
	private final Deque<Object> containers = new ArrayDeque<>();
	private final DataType datatype;
	private boolean finished;
	private final Deque<String> names = new ArrayDeque<>();
	private Object result;

	/**
	 * Builds {@link JSONDataValueUnmarshalEventHandler} instances.
	 */
	public static class Builder {

		/**
		 * Whether a scalar on its own, not within an object or array, is a value.
		 */
		public Builder allowFragment(boolean allowFragment) {
			this.allowFragment = allowFragment;
			return this;
		}

		public JSONDataValueUnmarshalEventHandler build() {
			return new JSONDataValueUnmarshalEventHandler(this);
		}

		public Builder datatype(DataType datatype) {
			this.datatype = datatype;
			return this;
		}

		private boolean allowFragment;
		private DataType datatype;
	}
}
