// Stand-in for org.graalvm.polyglot.Source of the GraalVM SDK: the text of guest language code,
// read from a Reader.
package org.graalvm.polyglot;

import java.io.IOException;
import java.io.Reader;

public final class Source {

	private Source(CharSequence characters) {
		this.characters = characters;
	}

	/**
	 * The language and name are dropped here; the real Source keeps both.
	 */
	public static Builder newBuilder(String language, Reader source, String name) {
		return new Builder(source);
	}

	public int getLength() {
		return characters.length();
	}

	private final CharSequence characters;

	public static final class Builder {

		private Builder(Reader source) {
			this.source = source;
		}

		/**
		 * Reads the whole source.
		 */
		public Source build() throws IOException {
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[8192];
			for (int n; (n = source.read(buffer)) >= 0;) {
				text.append(buffer, 0, n);
			}
			return new Source(text.toString());
		}

		private final Reader source;
	}
}
