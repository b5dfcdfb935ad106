/*
 * Immutable metadata for a resource over a callable database object, built through a self-typed
 * builder so that subclasses can chain their own setters. The builder collects the object and
 * subprogram names, the object kind, the ordered arguments and an optional return type. build()
 * copies these into the metadata, and modify() goes the other way by seeding a new builder from an
 * existing instance.
 */
package oracle.dbtools.rest.resource.objects.jdbc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;

/**
 * Metadata of a resource generated for an enabled procedure or function, standalone or in a
 * package: its name and its arguments.
 */
public class JDBCCallableGeneratorMetadata extends JDBCResourceGeneratorMetadata {

	protected JDBCCallableGeneratorMetadata(Builder<? extends Builder<?>> builder) {
		super(builder);
		this.objectName = builder.objectName;
		this.subprogramName = builder.subprogramName;
		this.objectType = builder.objectType;
		// The arguments are copied and wrapped, so later changes to the builder's list never reach
		// a built instance.
		this.arguments = Collections.unmodifiableList(new ArrayList<>(builder.arguments));
		this.returnType = builder.returnType;
	}

	/**
	 * A builder of metadata for a procedure or function.
	 */
	public static <T extends Builder<T>> T builderForCallable() {
		// The unchecked cast holds only when T is this Builder class itself. If T is bound to a
		// subclass, a ClassCastException is thrown in the caller when the result is assigned.
		@SuppressWarnings("unchecked")
		T builder = (T) new Builder<T>();
		return builder;
	}

	/**
	 * The arguments, in declaration order.
	 */
	public List<Argument> arguments() {
		return arguments;
	}

	@Override
	public Builder<?> modify() {
		return new Builder<>(this);
	}

	/**
	 * The name of the package, procedure or function enabled.
	 */
	public String objectName() {
		return objectName;
	}

	public JDBCObjectType objectType() {
		return objectType;
	}

	/**
	 * The Java type of a function's result, or null for a procedure.
	 */
	public Class<?> returnType() {
		return returnType;
	}

	/**
	 * The procedure or function called in a package, or null when the object itself is called.
	 */
	public String subprogramName() {
		return subprogramName;
	}

	@Override
	protected StringBuilder toStringDebug(StringBuilder sb) {
		super.toStringDebug(sb);
		sb.append(", objectName=").append(objectName);
		sb.append(", subprogramName=").append(subprogramName);
		sb.append(", objectType=").append(objectType);
		sb.append(", arguments=").append(arguments);
		return sb;
	}

	private final List<Argument> arguments;
	private final String objectName;
	private final JDBCObjectType objectType;
	private final Class<?> returnType;
	private final String subprogramName;

	/**
	 * An argument of the procedure or function.
	 */
	public static final class Argument {

		/**
		 * The name is required. A null Java type becomes Object and a null access becomes IN, so
		 * those getters never return null; the database datatype may stay null.
		 */
		public Argument(String name, Class<?> type, DataType datatype, ParameterAccess access) {
			this.name = Objects.requireNonNull(name);
			this.type = type == null ? Object.class : type;
			this.datatype = datatype;
			this.access = access == null ? ParameterAccess.IN : access;
		}

		public ParameterAccess access() {
			return access;
		}

		public DataType datatype() {
			return datatype;
		}

		public String name() {
			return name;
		}

		@Override
		public String toString() {
			// Prints the name, the access and the simple name of the Java type, separated by
			// single spaces.
			return name + " " + access + " " + type.getSimpleName();
		}

		public Class<?> type() {
			return type;
		}

		private final ParameterAccess access;
		private final DataType datatype;
		private final String name;
		private final Class<?> type;
	}

	/**
	 * Builds {@link JDBCCallableGeneratorMetadata}.
	 */
	public static class Builder<T extends Builder<T>> extends JDBCResourceGeneratorMetadata.Builder<T> {

		protected Builder() {
			super();
		}

		/**
		 * Seeds the builder from existing metadata. The callable fields are copied only when the
		 * existing value is callable metadata; otherwise they start empty, and only the parent
		 * copies its own fields.
		 */
		protected Builder(ResourceGeneratorMetadata existing) {
			super(existing);
			if (existing instanceof JDBCCallableGeneratorMetadata) {
				JDBCCallableGeneratorMetadata callable = (JDBCCallableGeneratorMetadata) existing;
				this.objectName = callable.objectName();
				this.subprogramName = callable.subprogramName();
				this.objectType = callable.objectType();
				// The copied arguments go into the builder's own list, so arguments added
				// afterwards come after them.
				this.arguments.addAll(callable.arguments());
				this.returnType = callable.returnType();
			}
		}

		@SuppressWarnings("unchecked")
		public T argument(Argument argument) {
			// Arguments keep the order in which they are added, and arguments() reports them in
			// that order.
			arguments.add(argument);
			return (T) this;
		}

		@Override
		public JDBCCallableGeneratorMetadata build() {
			return new JDBCCallableGeneratorMetadata(this);
		}

		@SuppressWarnings("unchecked")
		public T objectName(String objectName) {
			this.objectName = objectName;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T objectType(JDBCObjectType objectType) {
			this.objectType = objectType;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T returnType(Class<?> returnType) {
			this.returnType = returnType;
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T subprogramName(String subprogramName) {
			this.subprogramName = subprogramName;
			return (T) this;
		}

		private final List<Argument> arguments = new ArrayList<>();
		private String objectName;
		private JDBCObjectType objectType;
		private Class<?> returnType;
		private String subprogramName;
	}
}
