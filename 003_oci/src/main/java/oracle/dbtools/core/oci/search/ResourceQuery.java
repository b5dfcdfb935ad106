/*
 * Builds the text of an OCI Resource Search query. Constraints form a tree: value constraints
 * render as "field op 'value'", And/Or composites join their two children's text with && or ||,
 * and unconstrained() renders nothing. The private constructor renders the whole tree once and
 * stores the final query string. Later changes to the constraint objects cannot affect that
 * string.
 */
package oracle.dbtools.core.oci.search;

import java.text.MessageFormat;

/**
 * ResourceQuery
 *
 * A ResourceQuery is used to perform a search based on constraints on fields in
 * a resource.
 * 
 * It is constructed with details about the resource type and a query constraint
 * defining the given search.
 *
 */
public final class ResourceQuery {

	/**
	 * Field names that callers can pass as fieldName to the constraint factories.
	 */
	public static final String DISPLAY_NAME_PROPERTY = "displayName";
	public static final String TYPE_PROPERTY = "type";
	public static final String ID_PROPERTY = "identifier";

	public static final class ResourceQueryDetails {
		private final ResourceType resourceType;

		private ResourceQueryDetails(ResourceType resourceType) {
			this.resourceType = resourceType;
		}

		public static ResourceQueryDetails of(ResourceType resourceType) {
			return new ResourceQueryDetails(resourceType);
		}
	}

	public static abstract class ResourceQueryConstraint {

		/**
		 * Composites add no parentheses, so a.or(b).and(c) renders as "x = 'a' || y = 'b' && z =
		 * 'c'". Grouping then follows the search language's own operator precedence.
		 */
		public ResourceQueryConstraint and(ResourceQueryConstraint other) {
			return new AndConstraint(this, other);
		}

		public ResourceQueryConstraint or(ResourceQueryConstraint other) {
			return new OrConstraint(this, other);
		}

		protected ResourceQueryConstraint() {
		}

		public abstract String constraintText();
	}

	private static abstract class ResourceQueryConstraintImpl extends ResourceQueryConstraint {
		public String constraintText() {
			// Operands and operator are joined with single spaces, and composite operands are
			// rendered recursively.
			return getFirstArgument() + " " + getOperation() + " " + getSecondArgument();
		}

		abstract protected String getFirstArgument();

		abstract protected String getSecondArgument();

		abstract protected String getOperation();
	}

	private final static class AndConstraint extends CompositeConstraint {

		private AndConstraint(ResourceQueryConstraint left, ResourceQueryConstraint right) {
			super(left, right);
		}

		@Override
		protected String getOperation() {
			return "&&";
		}
	}

	private static final class OrConstraint extends CompositeConstraint {

		private OrConstraint(ResourceQueryConstraint left, ResourceQueryConstraint right) {
			super(left, right);
		}

		@Override
		protected String getOperation() {
			return "||";
		}
	}

	private static abstract class ValueConstraint extends ResourceQueryConstraintImpl {
		private final String fieldName;
		private final String value;

		protected ValueConstraint(String fieldName, String value) {
			this.fieldName = fieldName;
			this.value = value;
		}

		@Override
		protected String getFirstArgument() {
			return fieldName;
		}

		/**
		 * Example: the value O'Brien renders as 'O\'Brien'. A null value throws
		 * NullPointerException here, at ResourceQuery construction.
		 */
		@Override
		protected String getSecondArgument() {
			// The value is quoted with single quotes; backslashes and quotes within it are
			// escaped with a backslash.
			return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'";
		}
	}

	private static final class LikeConstraint extends ValueConstraint {

		private LikeConstraint(String fieldName, String value) {
			super(fieldName, value);
		}

		@Override
		protected String getOperation() {
			return "=~";
		}
	}

	private static final class MatchConstraint extends ValueConstraint {

		private MatchConstraint(String fieldName, String value) {
			super(fieldName, value);
		}

		@Override
		protected String getOperation() {
			return "=";
		}
	}

	private static final class ExactMatchConstraint extends ValueConstraint {

		private ExactMatchConstraint(String fieldName, String value) {
			super(fieldName, value);
		}

		@Override
		protected String getOperation() {
			return "==";
		}
	}

	/**
	 * Its empty text makes the ResourceQuery constructor drop the where clause.
	 */
	public static ResourceQueryConstraint unconstrained() {
		return new ResourceQueryConstraint() {
			public String constraintText() {
				return "";
			}
		};
	}

	public static ResourceQueryConstraint likeConstraint(String fieldName, String value) {
		return new LikeConstraint(fieldName, value);
	}

	public static ResourceQueryConstraint matchConstraint(String fieldName, String value) {
		return new MatchConstraint(fieldName, value);
	}

	public static ResourceQueryConstraint exactMatchConstraint(String fieldName, String value) {
		return new ExactMatchConstraint(fieldName, value);
	}

	public static ResourceQuery of(ResourceQueryDetails details, ResourceQueryConstraint constraint) {
		return new ResourceQuery(details, constraint);
	}

	/**
	 * Example: databaseToolsQuery(matchConstraint(DISPLAY_NAME_PROPERTY, "db1")) stores "query
	 * DatabaseToolsConnection resources return allAdditionalFields where displayName = 'db1'".
	 */
	public static ResourceQuery databaseToolsQuery(ResourceQueryConstraint constraint) {
		return of(ResourceQueryDetails.of(ResourceType.DatabaseToolsConnection), constraint);
	}

	public ResourceType getResourceType() {
		return this.resourceType;
	}

	public String getQuery() {
		return this.query;
	}

	private final ResourceType resourceType;
	private final String query;

	private ResourceQuery(ResourceQueryDetails details, ResourceQueryConstraint constraint) {
		this.resourceType = details.resourceType;
		String constraintText = constraint.constraintText();
		// MessageFormat reads quotes only in the pattern, and these patterns have none, so quotes
		// in the constraint text pass through unchanged. With no constraint, the query ends in a
		// trailing space.
		String constraintClause = !constraintText.isEmpty() ? MessageFormat.format("where {0}", constraintText) : "";
		this.query = MessageFormat.format("query {0} resources return allAdditionalFields {1}", resourceType.toString(),
				constraintClause);
	}

	/**
	 * Subclasses supply only getOperation. The two children's texts are rebuilt on each
	 * constraintText call.
	 */
	public static abstract class CompositeConstraint extends ResourceQueryConstraintImpl {

		protected final ResourceQueryConstraint firstConstraint;
		protected final ResourceQueryConstraint secondConstraint;

		public CompositeConstraint(ResourceQueryConstraint left, ResourceQueryConstraint right) {
			this.firstConstraint = left;
			this.secondConstraint = right;
		}

		@Override
		protected String getFirstArgument() {
			return firstConstraint.constraintText();
		}

		@Override
		protected String getSecondArgument() {
			return secondConstraint.constraintText();
		}

	}
}
