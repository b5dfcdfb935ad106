/*
 * Parses one column label into an immutable classification made of a kind, a name and an optional
 * bracketed identifier. classify tests the JSON prefix first and then the one-character link
 * prefixes. Every label that matches no rule, null included, maps to the shared NONE instance.
 * Each predicate tests one kind, so at most one of isJson, isHyperlink and isTargetAttribute is
 * true.
 */
package oracle.dbtools.rest.resource.jdbc;

/**
 * What a column's label says about how its value is shown in a JSON item:
 * <ul>
 * <li>{@code {}name}: the value is JSON text, written inline as the property {@code name};</li>
 * <li>{@code $rel}: the value is the href of a link with relation {@code rel}, for example
 * {@code $related}; {@code $rel[id]} also names the id of its target attributes;</li>
 * <li>{@code $title[id]} or {@code ^title[id]}: the title of the link whose target attributes have
 * that id, literal or as a key of the resource bundle;</li>
 * <li>any other label: an ordinary column.</li>
 * </ul>
 */
final class ColumnClassification {

	private enum Kind {
		NONE, JSON, HYPERLINK, TARGET_ATTRIBUTE
	}

	private ColumnClassification(Kind kind, String name, String targetAttributeIdentifier) {
		this.kind = kind;
		this.name = name;
		this.targetAttributeIdentifier = targetAttributeIdentifier;
	}

	/**
	 * The classification of a column label.
	 */
	static ColumnClassification classify(String label) {
		if (label == null) {
			return NONE;
		}
		// The length test keeps a bare {} from giving an empty property name; that label ends as
		// NONE.
		if (label.startsWith(JSON_PREFIX) && label.length() > JSON_PREFIX.length()) {
			return new ColumnClassification(Kind.JSON, label.substring(JSON_PREFIX.length()), null);
		}
		// A bare $ or ^ is too short to name anything and is NONE.
		if ((label.startsWith(HYPERLINK_PREFIX) || label.startsWith(TRANSLATED_PREFIX)) && label.length() > 1) {
			String rel = label.substring(1);
			String id = null;
			int open = rel.indexOf('[');
			// The bracket must follow at least one character and close the label. $title[t1] gives
			// rel title and id t1, while $[x] keeps rel [x] with no id.
			if (open > 0 && rel.endsWith("]")) {
				id = rel.substring(open + 1, rel.length() - 1);
				rel = rel.substring(0, open);
			}
			// A title with an id is a target attribute under either prefix. $title with no id
			// falls through and becomes an ordinary hyperlink named title.
			if (TITLE.equals(rel) && id != null) {
				return new ColumnClassification(Kind.TARGET_ATTRIBUTE, rel, id);
			}
			// Only $ makes a hyperlink, so ^related is NONE; ^ counts only in the title form.
			if (label.startsWith(HYPERLINK_PREFIX)) {
				return new ColumnClassification(Kind.HYPERLINK, rel, id);
			}
		}
		return NONE;
	}

	boolean hasTargetAttributes() {
		return targetAttributeIdentifier != null;
	}

	boolean isHyperlink() {
		return kind == Kind.HYPERLINK;
	}

	boolean isJson() {
		return kind == Kind.JSON;
	}

	boolean isTargetAttribute() {
		return kind == Kind.TARGET_ATTRIBUTE;
	}

	/**
	 * Links named by columns are plain links, never URI templates.
	 */
	boolean isTemplated() {
		return false;
	}

	/**
	 * The property name, for inline JSON, or the link relation, for a hyperlink.
	 */
	String name() {
		return name;
	}

	String targetAttributeIdentifier() {
		return targetAttributeIdentifier;
	}

	@Override
	public String toString() {
		return kind + ":" + name + (targetAttributeIdentifier == null ? "" : "[" + targetAttributeIdentifier + "]");
	}

	static final ColumnClassification NONE = new ColumnClassification(Kind.NONE, null, null);

	private static final String HYPERLINK_PREFIX = "$";
	private static final String JSON_PREFIX = "{}";
	private static final String TITLE = "title";
	private static final String TRANSLATED_PREFIX = "^";

	private final Kind kind;
	private final String name;
	private final String targetAttributeIdentifier;
}
