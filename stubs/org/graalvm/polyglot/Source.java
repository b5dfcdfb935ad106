// Stand-in for org.graalvm.polyglot.Source of the GraalVM SDK: the text of guest language code,
// read from a Reader, with its language and name.
package org.graalvm.polyglot;

import java.io.IOException;
import java.io.Reader;

public final class Source {

	private Source(String language, CharSequence characters, String name) {
		this.language = language;
		this.characters = characters;
		this.name = name;
	}

	public static Builder newBuilder(String language, Reader source, String name) {
		return new Builder(language, source, name);
	}

	public CharSequence getCharacters() {
		return characters;
	}

	public String getLanguage() {
		return language;
	}

	public int getLength() {
		return characters.length();
	}

	public String getName() {
		return name;
	}

	private final CharSequence characters;
	private final String language;
	private final String name;

	public static final class Builder {

		private Builder(String language, Reader source, String name) {
			this.language = language;
			this.source = source;
			this.name = name;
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
			return new Source(language, text.toString(), name);
		}

		private final String language;
		private final String name;
		private final Reader source;
	}
}
