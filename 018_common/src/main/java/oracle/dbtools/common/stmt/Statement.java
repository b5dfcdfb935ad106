/*
 * Holds the text of a statement, its kind and its declared parameters keyed by lower-cased name,
 * and derives the JDBC form of the text from them. Builder collects text and parameters, and build
 * copies them into an immutable Statement; modify turns a statement back into a builder so it can
 * be changed. encode and positions each rescan the text with NamedBinds and count only the binds
 * of declared parameters, so the n-th question mark in the encoded text is always position n in
 * positions(). StatementBinder and BindableCall use those positions to bind, register and read
 * values.
 */
package oracle.dbtools.common.stmt;

import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * An immutable SQL query or PL/SQL call with named binds (<code>:name</code>) and the declared
 * parameters those binds stand for. Iterating a statement gives its parameter names in declaration
 * order. Parameter names are matched ignoring case.
 */
public final class Statement implements Iterable<String> {

	/**
	 * Whether a statement is run as a query, returning a result set, or as a call.
	 */
	public enum Kind {
		CALL, QUERY
	}

	private final List<String> generatedColumns;
	private final Kind kind;
	/**
	 * Keys are key(name), while the values keep the declared spelling; insertion order is the
	 * order in which parameters were declared.
	 */
	private final Map<String, Parameter> parameters;
	private final String text;

	private Statement(Kind kind, String text, Map<String, Parameter> parameters, List<String> generatedColumns) {
		this.kind = kind;
		this.text = text;
		// Copies are taken, so later changes to the builder's map or list never reach a built
		// statement.
		this.parameters = Collections.unmodifiableMap(new LinkedHashMap<>(parameters));
		this.generatedColumns = Collections.unmodifiableList(new ArrayList<>(generatedColumns));
	}

	/**
	 * The columns whose generated values an insert returns.
	 */
	public Iterable<String> generatedColumns() {
		return generatedColumns;
	}

	@Override
	public Iterator<String> iterator() {
		// Names come from the parameters rather than the lower-cased keys, so iterating gives the
		// spelling used when each parameter was declared.
		List<String> names = new ArrayList<>();
		for (Parameter parameter : parameters.values()) {
			names.add(parameter.name());
		}
		return names.iterator();
	}

	public Kind kind() {
		return kind;
	}

	public Builder modify() {
		// Refills a new builder with the same kind, text, parameters and generated columns;
		// because build copies, changes made through it leave this statement untouched.
		return new Builder(kind).content(text).parameters(parameters.values()).generatedColumns(generatedColumns.toArray(new String[0]));
	}

	/**
	 * @return the declared parameter of that name, or null
	 */
	public Parameter parameter(String name) {
		// Lookup lower-cases the name, so "ID" finds a parameter declared as "id".
		return name == null ? null : parameters.get(key(name));
	}

	/**
	 * The 1-based positions of each declared parameter's binds in the encoded text, in the order
	 * the binds occur.
	 */
	public Map<String, List<Integer>> positions() {
		Map<String, List<Integer>> positions = new LinkedHashMap<>();
		int index = 0;
		// For "select :a, :b, :a" with a and b declared, the result is a=[1,3] and b=[2]. A bind
		// of an undeclared name neither gets an entry nor advances the index, matching encode,
		// which leaves such a bind in place.
		for (NamedBinds.Occurrence bind : new NamedBinds(text).occurrences()) {
			Parameter parameter = parameter(bind.name());
			if (parameter != null) {
				index++;
				// Keyed by the declared spelling, which callers map back to the parameter through
				// parameter().
				positions.computeIfAbsent(parameter.name(), k -> new ArrayList<>()).add(index);
			}
		}
		return positions;
	}

	/**
	 * The text with its named binds.
	 */
	public String text() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}

	/**
	 * @return true if the statement declares the parameter and binds it in its text
	 */
	public boolean usesParameter(String name) {
		// An undeclared name gives false even when it appears in the text, and a declared
		// parameter with no bind in the text also gives false.
		Parameter parameter = parameter(name);
		if (parameter == null) {
			return false;
		}
		for (String bind : new NamedBinds(text).parameters()) {
			// Both sides go through key, so a bind written :ID matches a parameter declared as id.
			if (key(bind).equals(key(parameter.name()))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Statement)) {
			return false;
		}
		Statement other = (Statement) obj;
		return kind == other.kind && text.equals(other.text) && parameters.equals(other.parameters)
				&& generatedColumns.equals(other.generatedColumns);
	}

	@Override
	public int hashCode() {
		return Objects.hash(kind, text, parameters, generatedColumns);
	}

	/**
	 * The text as JDBC runs it: each bind of a declared parameter becomes a <code>?</code>
	 * placeholder; binds of undeclared names are left as they are.
	 */
	public static String encode(Statement stmt) {
		StringBuilder b = new StringBuilder(stmt.text.length());
		int from = 0;
		// Copies the text between binds unchanged and puts ? in place of each declared bind, with
		// from marking the end of the last replaced bind. For "x = :a and y = :z" with only a
		// declared, the result is "x = ? and y = :z".
		for (NamedBinds.Occurrence bind : new NamedBinds(stmt.text).occurrences()) {
			if (stmt.parameter(bind.name()) != null) {
				b.append(stmt.text, from, bind.start()).append('?');
				from = bind.end();
			}
		}
		b.append(stmt.text, from, stmt.text.length());
		return b.toString();
	}

	static String key(String name) {
		// Locale.ROOT keeps the lower-casing independent of the default locale.
		return name.toLowerCase(Locale.ROOT);
	}

	/**
	 * A declared parameter: its name, the Java type its value has, its direction and, for values
	 * bound through the database data types, its data type.
	 */
	public static final class Parameter {
		private final ParameterAccess access;
		private final DataType datatype;
		private final String name;
		private final Class<?> type;

		Parameter(String name, Class<?> type, ParameterAccess access, DataType datatype) {
			Objects.requireNonNull(name);
			this.name = name;
			// A null type becomes UnknownParameterType and a null access becomes IN, so type() and
			// access() never return null.
			this.type = type == null ? UnknownParameterType.class : type;
			this.access = access == null ? ParameterAccess.IN : access;
			this.datatype = datatype;
		}

		public ParameterAccess access() {
			return access;
		}

		/**
		 * A value of the parameter's type, converted from the given one when it is of another
		 * type. Values of untyped parameters are left as they are.
		 */
		public Object cast(Object value) {
			// Null values, untyped parameters and values already of the type are returned
			// unchanged.
			if (value == null || type == UnknownParameterType.class || type.isInstance(value)) {
				return value;
			}
			// A primitive type is replaced by its wrapper, so int becomes Integer, because
			// isInstance is always false for a primitive class. An Integer passed for an int
			// parameter is then returned as it is, and anything else is converted by
			// PrimitiveTypes.valueOf.
			Class<?> target = type.isPrimitive() ? MethodType.methodType(type).wrap().returnType() : type;
			if (target.isInstance(value)) {
				return value;
			}
			return PrimitiveTypes.valueOf(value, target);
		}

		/**
		 * @return the database data type of the value, or null when the value is bound by its
		 *         Java type
		 */
		public DataType datatype() {
			return datatype;
		}

		public boolean inbound() {
			return access.inbound();
		}

		public String name() {
			return name;
		}

		public boolean outbound() {
			return access.outbound();
		}

		public Class<?> type() {
			return type;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof Parameter)) {
				return false;
			}
			Parameter other = (Parameter) obj;
			// Types are compared by identity and the data type by equals; the name is compared
			// exactly, so "id" and "ID" are different parameters here even though they share a
			// key.
			return name.equals(other.name) && type == other.type && access == other.access && Objects.equals(datatype, other.datatype);
		}

		@Override
		public int hashCode() {
			// Leaves out the data type, which is still consistent because equal parameters also
			// have equal name, type and access.
			return Objects.hash(name, type, access);
		}

		@Override
		public String toString() {
			return name + " " + access + " " + type.getSimpleName();
		}
	}

	/**
	 * Builds a statement from text appended or prepended in pieces and its parameters. Declaring a
	 * parameter again replaces the earlier declaration.
	 */
	public static final class Builder {
		private final List<String> generatedColumns = new ArrayList<>();
		private final Kind kind;
		/**
		 * Keyed by key(name), so declaring "ID" after "id" replaces that parameter while keeping
		 * its first place in the order.
		 */
		private final Map<String, Parameter> parameters = new LinkedHashMap<>();
		private final StringBuilder text = new StringBuilder();

		Builder(Kind kind) {
			this.kind = kind;
		}

		public Builder append(CharSequence text) {
			this.text.append(text);
			return this;
		}

		public Statement build() {
			return new Statement(kind, text.toString(), parameters, generatedColumns);
		}

		/**
		 * Replaces the text.
		 */
		public Builder content(CharSequence text) {
			this.text.setLength(0);
			this.text.append(text);
			return this;
		}

		public Builder generatedColumns(String... columns) {
			// Clearing first makes each call replace the list; null or no arguments leave it
			// empty.
			generatedColumns.clear();
			if (columns != null) {
				for (String column : columns) {
					generatedColumns.add(column);
				}
			}
			return this;
		}

		/**
		 * An inbound parameter whose values are bound as they are.
		 */
		public Builder parameter(String name) {
			return parameter(name, UnknownParameterType.class, ParameterAccess.IN);
		}

		/**
		 * An inbound parameter of the given type.
		 */
		public Builder parameter(String name, Class<?> type) {
			return parameter(name, type, ParameterAccess.IN);
		}

		public Builder parameter(String name, Class<?> type, ParameterAccess access) {
			return add(new Parameter(name, type, access, null));
		}

		/**
		 * A parameter bound through a database data type.
		 */
		public Builder parameter(String name, DataType datatype, ParameterAccess access) {
			// The Java type is Object, so cast passes any value through and the value is bound
			// through the data type instead.
			return add(new Parameter(name, Object.class, access, datatype));
		}

		/**
		 * A copy of another statement's parameter, under the given name.
		 */
		public Builder parameter(String name, Parameter parameter) {
			// Only the type, access and data type are copied; the name is the one given here.
			return add(new Parameter(name, parameter.type(), parameter.access(), parameter.datatype()));
		}

		public Builder prepend(CharSequence text) {
			// Inserts at the front of the text built so far, ahead of anything appended earlier.
			this.text.insert(0, text);
			return this;
		}

		@Override
		public String toString() {
			return text.toString();
		}

		Builder parameters(Iterable<Parameter> parameters) {
			for (Parameter parameter : parameters) {
				add(parameter);
			}
			return this;
		}

		private Builder add(Parameter parameter) {
			// The put replaces an earlier parameter with the same key but keeps that key's
			// original place in the order.
			this.parameters.put(key(parameter.name()), parameter);
			return this;
		}
	}

	/**
	 * Package-private; other code starts builders through Statements.
	 */
	static Builder builder(Kind kind) {
		return new Builder(kind);
	}
}
