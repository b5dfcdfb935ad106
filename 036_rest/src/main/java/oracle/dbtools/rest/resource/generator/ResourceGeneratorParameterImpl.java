/*
 * Holds one parameter that a generated resource binds, fixed once it is built. BuilderImpl
 * collects the values and applies defaults and null fallbacks in its setters, and build() hands
 * itself to the private constructor, which copies every field. The accessors aliasing() and
 * logicalType() fall back to name and type, while equals, hashCode and toString work on the raw
 * fields. builder(existing) seeds a new builder from any parameter, so a changed copy is made by
 * modifying that builder and building again.
 */
package oracle.dbtools.rest.resource.generator;

import java.util.Objects;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.raptor.datatypes.DataType;

/**
 * An immutable {@link ResourceGeneratorParameter}. By default a parameter is an IN parameter of
 * kind URI, bound as a String.
 */
public class ResourceGeneratorParameterImpl implements ResourceGeneratorParameter {

	/**
	 * Copies the builder's fields as they stand, so later calls on the same builder do not reach
	 * this instance.
	 */
	private ResourceGeneratorParameterImpl(BuilderImpl builder) {
		this.name = builder.name;
		this.aliasing = builder.aliasing;
		this.kind = builder.kind;
		this.access = builder.access;
		this.type = builder.type;
		this.datatype = builder.datatype;
		this.logicalType = builder.logicalType;
	}

	public static Builder builder() {
		return new BuilderImpl();
	}

	/**
	 * A builder starting with the values of the parameter.
	 */
	public static Builder builder(ResourceGeneratorParameter existing) {
		BuilderImpl builder = new BuilderImpl();
		// Values are read through the accessors, so fallbacks become real values in the copy: a
		// parameter built with name EMPNO and no aliasing copies with aliasing EMPNO, and the
		// rebuilt parameter is then not equal to the original.
		builder.name = existing.name();
		builder.aliasing = existing.aliasing();
		builder.kind = existing.kind();
		builder.access = existing.access();
		builder.type = existing.type();
		// Fields are set directly here, so datatype and type are copied together rather than reset
		// the way the type setters would reset them.
		builder.datatype = existing.datatype();
		builder.logicalType = existing.logicalType();
		return builder;
	}

	@Override
	public ParameterAccess access() {
		return access;
	}

	@Override
	public String aliasing() {
		return aliasing != null ? aliasing : name;
	}

	@Override
	public DataType datatype() {
		return datatype;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ResourceGeneratorParameterImpl)) {
			return false;
		}
		ResourceGeneratorParameterImpl other = (ResourceGeneratorParameterImpl) obj;
		// Compares the raw aliasing and logicalType fields, not the fallbacks their accessors
		// return.
		return Objects.equals(name, other.name) && Objects.equals(aliasing, other.aliasing) && kind == other.kind
				&& access == other.access && type == other.type && Objects.equals(datatype, other.datatype)
				&& logicalType == other.logicalType;
	}

	@Override
	public int hashCode() {
		// Leaves out datatype, which equals still compares, so equal parameters always share a
		// hash.
		return Objects.hash(name, aliasing, kind, access, type, logicalType);
	}

	@Override
	public Kind kind() {
		return kind;
	}

	@Override
	public Class<?> logicalType() {
		return logicalType != null ? logicalType : type;
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String toString() {
		return toString(null);
	}

	@Override
	public String toString(ResourceGeneratorMetadata resource) {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append(" [name=").append(name);
		sb.append(", aliasing=").append(alias(resource));
		sb.append(", kind=").append(kind);
		sb.append(", access=").append(access);
		sb.append(", type=").append(type == null ? null : type.getName());
		if (datatype != null) {
			sb.append(", datatype=").append(datatype);
		}
		if (logicalType != null) {
			sb.append(", logicalType=").append(logicalType.getName());
		}
		return sb.append(']').toString();
	}

	/**
	 * The alias the resource gives this parameter, or the aliasing when the resource does not hold
	 * this very parameter.
	 */
	private String alias(ResourceGeneratorMetadata resource) {
		// With a null resource, as toString() passes, this always falls back to aliasing().
		if (resource != null && resource.uses(name)) {
			try {
				return resource.getAlias(this);
			} catch (IllegalArgumentException e) {
				// another parameter of the same name
			}
		}
		return aliasing();
	}

	@Override
	public Class<?> type() {
		return type;
	}

	private final ParameterAccess access;
	private final String aliasing;
	private final DataType datatype;
	private final Kind kind;
	private final Class<?> logicalType;
	private final String name;
	private final Class<?> type;

	private static class BuilderImpl implements Builder {

		@Override
		public Builder access(ParameterAccess access) {
			// access and kind never stay null: a null argument restores the default.
			this.access = access == null ? ParameterAccess.IN : access;
			return this;
		}

		@Override
		public Builder aliasing(String aliasing) {
			this.aliasing = aliasing;
			return this;
		}

		@Override
		public ResourceGeneratorParameter build() {
			// Only name is required; aliasing, datatype and logicalType may stay null, and every
			// other field has a default.
			Objects.requireNonNull(name, "name");
			return new ResourceGeneratorParameterImpl(this);
		}

		@Override
		public Builder kind(Kind kind) {
			this.kind = kind == null ? Kind.URI : kind;
			return this;
		}

		@Override
		public Builder logicalType(Class<?> logicalType) {
			this.logicalType = logicalType;
			return this;
		}

		@Override
		public Builder name(String name) {
			this.name = name;
			return this;
		}

		@Override
		public Builder type(Class<?> type) {
			// The two type setters exclude each other, so the last call wins: type(Class) clears
			// datatype, and type(DataType) sets type to Object, which
			// ObjectGenericStatements.p(column) reads as the sign to prefer the datatype.
			this.type = type == null ? String.class : type;
			this.datatype = null;
			return this;
		}

		@Override
		public Builder type(DataType datatype) {
			this.datatype = datatype;
			this.type = Object.class;
			return this;
		}

		private ParameterAccess access = ParameterAccess.IN;
		private String aliasing;
		private DataType datatype;
		private Kind kind = Kind.URI;
		private Class<?> logicalType;
		private String name;
		private Class<?> type = String.class;
	}
}
