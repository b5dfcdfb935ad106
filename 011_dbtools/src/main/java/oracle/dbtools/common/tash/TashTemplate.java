/*
 * Parses template text into a tree of nodes once, at construction, and renders that tree against a
 * model on each call. parse splits the text at {{ and }} into text, variable, section and
 * inverted-section nodes, nesting section children through a stack and rejecting unbalanced tags.
 * render walks the nodes with a list of scopes, the model first and each section item pushed on
 * top. resolve looks a dotted name up from the innermost scope outwards through property, which
 * reads maps, Lookups, getters and public fields. items decides how often a section renders.
 */
package oracle.dbtools.common.tash;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.common.util.Lookup;

/**
 * A text template. The template text holds:
 * <ul>
 * <li><code>{{name}}</code>: replaced by the value of <code>name</code> in the model, nothing when
 * it has none; <code>{{a.b}}</code> is the value <code>b</code> of the value <code>a</code>, and
 * <code>{{.}}</code> the model itself;</li>
 * <li><code>{{#name}}...{{/name}}</code>: the enclosed text, rendered once for each item when the
 * value is a collection or array, once with the value as model when it is any other value, and not
 * at all when it is missing, <code>false</code> or empty;</li>
 * <li><code>{{^name}}...{{/name}}</code>: the enclosed text, rendered only when the value is
 * missing, <code>false</code> or empty.</li>
 * </ul>
 * A value is looked up in an {@link Lookup associative array} or {@link Map} by key, and in any
 * other object by its getter (<code>getName()</code>, <code>isName()</code> or
 * <code>name()</code>) or public field. Names not found in the current model are looked up in the
 * enclosing ones.
 */
public final class TashTemplate {
	private static final String OPEN = "{{";
	private static final String CLOSE = "}}";

	private final String name;
	private final String text;
	/**
	 * The parsed tree is immutable after construction and holds no render state, so one template
	 * can render many models.
	 */
	private final List<Node> nodes;

	TashTemplate(String name, String text) {
		this.name = name;
		this.text = text;
		// Parsing here makes a malformed template fail when it is created, not when it is first
		// rendered.
		this.nodes = parse(name, text);
	}

	/**
	 * @return the text rendered with the model
	 */
	public String render(Object model) {
		StringBuilder out = new StringBuilder(text.length());
		// The scope list works as a stack with the innermost model last; resolve searches it from
		// the end.
		List<Object> scopes = new ArrayList<>();
		scopes.add(model);
		render(nodes, scopes, out);
		return out.toString();
	}

	/**
	 * @return the name of the template, may be <code>null</code>
	 */
	public String name() {
		return name;
	}

	/**
	 * @return the template text, unrendered
	 */
	@Override
	public String toString() {
		return text;
	}

	private static void render(List<Node> nodes, List<Object> scopes, StringBuilder out) {
		for (Node node : nodes) {
			switch (node.kind) {
			case TEXT:
				out.append(node.text);
				break;
			case VARIABLE: {
				// Values are appended with their toString and without escaping, and a missing or
				// null value adds nothing.
				Object value = resolve(node.text, scopes);
				if (value != null) {
					out.append(value);
				}
				break;
			}
			case SECTION: {
				Object value = resolve(node.text, scopes);
				// Each item is pushed as the innermost scope for its children and popped
				// afterwards, so names the item lacks fall back to the enclosing scopes. For
				// example, {{#users}}{{name}}, {{/users}} with users [{name=A}, {name=B}] gives
				// "A, B, ".
				for (Object item : items(value)) {
					scopes.add(item);
					render(node.children, scopes, out);
					scopes.remove(scopes.size() - 1);
				}
				break;
			}
			case INVERTED:
				// The inverted section renders with the current scopes unchanged, since there is
				// no item to push.
				if (items(resolve(node.text, scopes)).isEmpty()) {
					render(node.children, scopes, out);
				}
				break;
			default:
				break;
			}
		}
	}

	private static List<Object> items(Object value) {
		// null and FALSE give no items. Collections and arrays give their elements, a nonempty map
		// or a nonempty string gives itself once, and any other value, TRUE included, gives itself
		// once.
		if (value == null || Boolean.FALSE.equals(value)) {
			return Collections.emptyList();
		}
		List<Object> items = new ArrayList<>();
		if (value instanceof Iterable) {
			for (Object item : (Iterable<?>) value) {
				items.add(item);
			}
		} else if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				items.add(Array.get(value, i));
			}
		} else if (value instanceof Map) {
			// A map renders once as a scope, not once per entry, and only when it is not empty.
			if (!((Map<?, ?>) value).isEmpty()) {
				items.add(value);
			}
		} else if (!(value instanceof CharSequence) || ((CharSequence) value).length() > 0) {
			items.add(value);
		}
		return items;
	}

	/**
	 * The dot alone returns the innermost scope itself, which is how {{.}} prints the current list
	 * item.
	 */
	private static Object resolve(String path, List<Object> scopes) {
		if (".".equals(path)) {
			return scopes.get(scopes.size() - 1);
		}
		String[] names = path.split("\\.");
		// Only the first name is searched through the scopes. Once a scope has it, the rest of the
		// path is read from that value alone; for a.b, if the inner scope has a but a has no b,
		// the result is null without trying outer scopes.
		for (int s = scopes.size() - 1; s >= 0; s--) {
			Holder first = property(scopes.get(s), names[0]);
			if (first != null) {
				Object value = first.value;
				for (int i = 1; i < names.length && value != null; i++) {
					Holder next = property(value, names[i]);
					value = next == null ? null : next.value;
				}
				return value;
			}
		}
		return null;
	}

	private static Holder property(Object model, String name) {
		if (model == null) {
			return null;
		}
		if (model instanceof Map) {
			Map<?, ?> map = (Map<?, ?>) model;
			// containsKey lets a key mapped to null still stop the search, whereas a Lookup
			// returning null counts as absent and lets outer scopes be tried.
			return map.containsKey(name) ? new Holder(map.get(name)) : null;
		}
		if (model instanceof Lookup) {
			Object value = ((Lookup<?>) model).get(name);
			return value == null ? null : new Holder(value);
		}
		// Only the first letter is upper-cased, so name tries getName, isName, then name, in that
		// order.
		String capitalized = name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
		for (String candidate : new String[] { "get" + capitalized, "is" + capitalized, name }) {
			try {
				Method method = model.getClass().getMethod(candidate);
				// A void or static match does not end the search, and the next candidate form is
				// tried.
				if (method.getReturnType() != void.class && !Modifier.isStatic(method.getModifiers())) {
					method.setAccessible(true);
					return new Holder(method.invoke(model));
				}
			} catch (NoSuchMethodException e) {
				// try the next form
			} catch (ReflectiveOperationException | RuntimeException e) {
				// Any other failure, such as an exception thrown by the getter, counts as not
				// found, so the lookup moves on to outer scopes.
				return null;
			}
		}
		try {
			// getField finds only public fields, inherited ones included.
			Field field = model.getClass().getField(name);
			return new Holder(field.get(model));
		} catch (ReflectiveOperationException | RuntimeException e) {
			return null;
		}
	}

	private static List<Node> parse(String name, String text) {
		List<Node> root = new ArrayList<>();
		// stack holds the parent lists to return to, and open holds the matching section nodes, so
		// both always have the same depth.
		List<List<Node>> stack = new ArrayList<>();
		List<Node> open = new ArrayList<>();
		List<Node> current = root;
		int position = 0;
		while (position < text.length()) {
			int start = text.indexOf(OPEN, position);
			if (start < 0) {
				current.add(new Node(Kind.TEXT, text.substring(position)));
				break;
			}
			if (start > position) {
				current.add(new Node(Kind.TEXT, text.substring(position, start)));
			}
			// The search for }} starts after the {{, so {{}} gives an empty tag, not a match on
			// overlapping braces.
			int end = text.indexOf(CLOSE, start + OPEN.length());
			if (end < 0) {
				throw new IllegalArgumentException(where(name) + "unclosed tag at offset " + start);
			}
			// Tags are trimmed, so {{ name }} and {{name}} are the same variable.
			String tag = text.substring(start + OPEN.length(), end).trim();
			position = end + CLOSE.length();
			if (tag.startsWith("#") || tag.startsWith("^")) {
				Node section = new Node(tag.startsWith("#") ? Kind.SECTION : Kind.INVERTED, tag.substring(1).trim());
				current.add(section);
				stack.add(current);
				open.add(section);
				current = section.children;
			} else if (tag.startsWith("/")) {
				String closed = tag.substring(1).trim();
				// A closing tag must name the innermost open section, so {{#a}}{{#b}}{{/a}} is
				// rejected at the {{/a}}.
				if (open.isEmpty() || !open.get(open.size() - 1).text.equals(closed)) {
					throw new IllegalArgumentException(where(name) + "unexpected {{/" + closed + "}} at offset " + start);
				}
				open.remove(open.size() - 1);
				current = stack.remove(stack.size() - 1);
			} else {
				current.add(new Node(Kind.VARIABLE, tag));
			}
		}
		// A section still open at the end of the text is reported by its innermost name.
		if (!open.isEmpty()) {
			throw new IllegalArgumentException(where(name) + "section not closed: " + open.get(open.size() - 1).text);
		}
		return root;
	}

	/**
	 * Error messages are prefixed with the template name when there is one.
	 */
	private static String where(String name) {
		return name == null ? "" : name + ": ";
	}

	private enum Kind {
		TEXT, VARIABLE, SECTION, INVERTED
	}

	private static final class Node {
		private final Kind kind;
		private final String text;
		private final List<Node> children = new ArrayList<>();

		private Node(Kind kind, String text) {
			this.kind = kind;
			this.text = text;
		}
	}

	private static final class Holder {
		private final Object value;

		private Holder(Object value) {
			this.value = value;
		}
	}
}
