/*
 * Base of all statement builders. append calls doAppend only when canHandle accepts the object, so
 * a subclass overrides both. The shared helpers keep one layout whether pretty printing is on or
 * off.
 */
package oracle.dbtools.crest.exports.ddl;

/**
 * The base of the SQL statement builders (SSB...) that a DDL generator is made of: each writes
 * the statements for the objects of the kind it handles, and none for others.
 */
public abstract class AbstractSSB {

	/**
	 * One indentation level, which appendNewLine repeats; level 2 gives eight spaces.
	 */
	private static final String INDENT = "    "; //$NON-NLS-1$

	/** Whether the builder writes statements for the object; none by default. */
	public boolean canHandle(Object object) {
		return false;
	}

	/** Appends the statements for an object the builder handles. */
	protected void doAppend(StringBuffer buffer, Object object, boolean prettyPrint) {
	}

	/** Appends the statements for the object when the builder handles it. */
	public void append(StringBuffer buffer, Object object, boolean prettyPrint) {
		// This gate lets a generator offer every object to every builder; a builder that keeps the
		// default canHandle appends nothing.
		if (canHandle(object)) {
			doAppend(buffer, object, prettyPrint);
		}
	}

	public void appendStringWithSpace(StringBuffer buffer, String text) {
		buffer.append(text).append(' ');
	}

	/** A new line indented by the level when pretty printing, else a space. */
	public void appendNewLine(StringBuffer buffer, boolean prettyPrint, int level) {
		if (prettyPrint) {
			buffer.append('\n').append(INDENT.repeat(level));
		} else {
			buffer.append(' ');
		}
	}

	/** Ends a statement. */
	public void appendLineFinisher(StringBuffer buffer, boolean prettyPrint) {
		buffer.append(prettyPrint ? ";\n\n" : ";\n"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
