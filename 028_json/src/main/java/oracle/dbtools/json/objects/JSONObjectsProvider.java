/*
 * Builds a tree of ordered object and array nodes from the token stream of the JSON reader. Both
 * public read methods lead into one private loop that keeps a stack of open containers and a stack
 * of pending member names. Start tokens attach a new node to the current container and then push
 * it; end tokens pop it. Names wait on their stack until the next value takes them. The root is
 * the outermost container popped, and parser failures surface as JSONIOException.
 */
package oracle.dbtools.json.objects;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.json.JSONReaderImpl;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONIOException;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.objects.JSONArray;
import oracle.dbtools.plugin.api.json.objects.JSONNode;
import oracle.dbtools.plugin.api.json.objects.JSONObject;
import oracle.dbtools.plugin.api.json.objects.JSONObjects;

/**
 * Reads a JSON document into {@link JSONObject}s and {@link JSONArray}s. Values are Strings,
 * {@link BigDecimal}s, Booleans, <code>null</code>, objects and arrays; members keep their order.
 */
@Provides
public class JSONObjectsProvider implements JSONObjects {

	@Inject
	public JSONObjectsProvider() {
	}

	@Override
	public JSONNode read(Readable in) throws JSONIOException {
		// The reader is closed even when parsing throws; an IOException, including one from
		// closing, is rewrapped as JSONIOException.
		try (JSONReader reader = new JSONReaderImpl(in)) {
			return read(reader);
		} catch (IOException e) {
			throw new JSONIOException(e);
		}
	}

	@Override
	public JSONNode read(CharSequence text) throws JSONIOException {
		// Copies the text to a String so it is parsed through the same Readable path.
		return read(new StringReader(text.toString()));
	}

	private static JSONNode read(JSONReader reader) {
		// containers holds ObjectNode and ArrayNode values with the innermost on top; names holds
		// property names still waiting for their value.
		Deque<Object> containers = new ArrayDeque<>();
		Deque<String> names = new ArrayDeque<>();
		JSONNode root = null;
		try {
			while (reader.hasNext()) {
				JSONToken token = reader.next();
				switch (token.type()) {
				case START_OBJECT: {
					ObjectNode node = new ObjectNode();
					add(containers, names, node);
					containers.push(node);
					break;
				}
				case START_ARRAY: {
					ArrayNode node = new ArrayNode();
					add(containers, names, node);
					containers.push(node);
					break;
				}
				case END_OBJECT:
				case END_ARRAY: {
					Object done = containers.pop();
					// Only the outermost container leaves the stack empty, so it becomes the root:
					// for {"a":[1]} the array's pop leaves the object, and the object's pop sets
					// root.
					if (containers.isEmpty()) {
						root = (JSONNode) done;
					}
					break;
				}
				case PROPERTY_NAME:
					names.push(String.valueOf(token.value()));
					break;
				default:
					// Scalars and null; with no open container, add drops the value.
					add(containers, names, token.value());
				}
			}
		} catch (IllegalStateException e) {
			// The reader reports malformed text with IllegalStateException; its message is kept.
			throw new JSONIOException(e.getMessage(), e);
		}
		// Input that yields no container, such as an empty text, leaves root null.
		if (root == null) {
			throw new JSONIOException("Malformed JSON: the text holds no complete object or array");
		}
		return root;
	}

	private static void add(Deque<Object> containers, Deque<String> names, Object value) {
		// peek gives null when no container is open, so top-level scalars fall through both
		// branches. In an object the value takes the most recently pushed name, and pop removes it
		// so names never build up.
		Object container = containers.peek();
		if (container instanceof ObjectNode) {
			((ObjectNode) container).members.put(names.pop(), value);
		} else if (container instanceof ArrayNode) {
			((ArrayNode) container).values.add(value);
		}
	}

	private static final class ObjectNode implements JSONObject {
		/**
		 * LinkedHashMap keeps member order; a repeated name keeps its first position but takes the
		 * last value.
		 */
		private final Map<String, Object> members = new LinkedHashMap<>();

		@Override
		public Object get(String name) {
			return members.get(name);
		}

		@Override
		public Iterable<String> propertyNames() {
			// A read-only view in insertion order, backed by the live map.
			return Collections.unmodifiableSet(members.keySet());
		}

		@Override
		public String toString() {
			return members.toString();
		}
	}

	private static final class ArrayNode implements JSONArray {
		private final List<Object> values = new ArrayList<>();

		@Override
		public List<Object> values() {
			// A read-only view backed by the list.
			return Collections.unmodifiableList(values);
		}

		@Override
		public String toString() {
			return values.toString();
		}
	}
}
