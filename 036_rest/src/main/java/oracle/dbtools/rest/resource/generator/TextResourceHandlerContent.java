/*
 * Wraps handler source text as a ResourceHandlerContent of kind TEXT, comparing and hashing by
 * that text.
 */
package oracle.dbtools.rest.resource.generator;

import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;

/**
 * Handler source held as plain text.
 */
class TextResourceHandlerContent implements ResourceHandlerContent {

	TextResourceHandlerContent(CharSequence content) {
		// toString() fixes the text at construction, so changing a passed StringBuilder later does
		// not change this content; null stays null.
		this.text = content == null ? null : content.toString();
	}

	@Override
	public ContentKind contentKind() {
		return ContentKind.TEXT;
	}

	@Override
	public String text() {
		return text;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof TextResourceHandlerContent)) {
			return false;
		}
		TextResourceHandlerContent other = (TextResourceHandlerContent) obj;
		return text == null ? other.text == null : text.equals(other.text);
	}

	@Override
	public int hashCode() {
		return text == null ? 0 : text.hashCode();
	}

	@Override
	public String toString() {
		// May return null when the content was built from null.
		return text;
	}

	private final String text;
}
