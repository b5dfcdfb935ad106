/*
 * Extends the generator metadata with JDBC settings, built through a self-typed builder so that
 * subclass builders keep their own type across chained calls. The builder gathers key and ignored
 * fields in insertion-ordered sets, and the constructor freezes copies of them. modify() turns
 * built metadata back into a builder seeded with every value, so changes are made by building
 * anew.
 */
package oracle.dbtools.rest.resource.generator.json;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;

/**
 * Metadata of a resource rendered from JDBC results, with the fields that are its keys, the fields
 * left out of it, and whether it links to its metadata.
 */
public class JDBCResourceGeneratorMetadata extends ResourceGeneratorMetadata {

	protected JDBCResourceGeneratorMetadata(Builder<? extends Builder<?>> builder) {
		super(builder);
		this.hasMetadata = builder.hasMetadata;
		this.includeKeyFields = builder.includeKeyFields;
		// The sets are copied before wrapping, so fields added to the builder after build() never
		// show up here.
		this.keyFields = Collections.unmodifiableSet(new LinkedHashSet<>(builder.keyFields));
		this.ignoredFields = Collections.unmodifiableSet(new LinkedHashSet<>(builder.ignoredFields));
	}

	/**
	 * Whether the resource links to a description of its fields.
	 */
	public boolean hasMetadata() {
		return hasMetadata;
	}

	/**
	 * The fields left out of the resource.
	 */
	public Set<String> ignoredFields() {
		return ignoredFields;
	}

	/**
	 * Whether key fields are shown as fields too, besides identifying items.
	 */
	public boolean includeKeyFields() {
		return includeKeyFields;
	}

	/**
	 * The fields that identify an item, in key order.
	 */
	public Set<String> keyFields() {
		return keyFields;
	}

	@Override
	public Builder<?> modify() {
		return new Builder<>(this);
	}

	@Override
	protected StringBuilder toStringDebug(StringBuilder sb) {
		// Appends after the base fields, so the debug text shows the base values first and then
		// these four.
		super.toStringDebug(sb);
		sb.append(", hasMetadata=").append(hasMetadata);
		sb.append(", includeKeyFields=").append(includeKeyFields);
		sb.append(", keyFields=").append(keyFields);
		sb.append(", ignoredFields=").append(ignoredFields);
		return sb;
	}

	private final boolean hasMetadata;
	private final Set<String> ignoredFields;
	private final boolean includeKeyFields;
	private final Set<String> keyFields;

	/**
	 * Builds {@link JDBCResourceGeneratorMetadata}; by default it has metadata and includes its key
	 * fields.
	 */
	public static class Builder<T extends Builder<T>> extends ResourceGeneratorMetadata.Builder<T> {

		protected Builder() {
			super();
		}

		protected Builder(ResourceGeneratorMetadata existing) {
			super(existing);
			// Other metadata keeps the defaults: hasMetadata and includeKeyFields true, and no key
			// or ignored fields.
			if (existing instanceof JDBCResourceGeneratorMetadata) {
				JDBCResourceGeneratorMetadata jdbc = (JDBCResourceGeneratorMetadata) existing;
				hasMetadata = jdbc.hasMetadata();
				includeKeyFields = jdbc.includeKeyFields();
				// Field initializers have run once super(existing) returns, so the sets exist and
				// are empty here.
				keyFields.addAll(jdbc.keyFields());
				ignoredFields.addAll(jdbc.ignoredFields());
			}
		}

		@Override
		public JDBCResourceGeneratorMetadata build() {
			return new JDBCResourceGeneratorMetadata(this);
		}

		@SuppressWarnings("unchecked")
		public T hasMetadata(boolean hasMetadata) {
			this.hasMetadata = hasMetadata;
			// The unchecked cast holds as long as a subclass names itself as T.
			return (T) this;
		}

		/**
		 * Adds fields left out of the resource.
		 */
		@SuppressWarnings("unchecked")
		public T ignoredFields(Iterable<String> fields) {
			for (String field : fields) {
				ignoredFields.add(field);
			}
			return (T) this;
		}

		@SuppressWarnings("unchecked")
		public T includeKeyFields(boolean includeKeyFields) {
			this.includeKeyFields = includeKeyFields;
			return (T) this;
		}

		/**
		 * Adds key fields, after those already given.
		 */
		@SuppressWarnings("unchecked")
		public T keyFields(Iterable<String> fields) {
			// The set drops duplicates and keeps the first position: adding [B, A] after [A] gives
			// [A, B].
			for (String field : fields) {
				keyFields.add(field);
			}
			return (T) this;
		}

		private boolean hasMetadata = true;
		private final Set<String> ignoredFields = new LinkedHashSet<>();
		private boolean includeKeyFields = true;
		private final Set<String> keyFields = new LinkedHashSet<>();
	}

	/**
	 * A builder of JDBC resource metadata.
	 */
	public static <T extends Builder<T>> T builderForJDBC() {
		// T is inferred from where the result is assigned; the object made is always the base
		// Builder.
		@SuppressWarnings("unchecked")
		T builder = (T) new Builder<T>();
		return builder;
	}
}
