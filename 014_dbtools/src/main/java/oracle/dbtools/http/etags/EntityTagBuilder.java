/*
 * Accumulates text through append and turns it into an entity tag on build, either by hashing the
 * text or by using it verbatim. Strength is STRONG unless changed. build may be called again after
 * more appends. The resulting Tag renders itself in header form and compares by value only.
 */
package oracle.dbtools.http.etags;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;

import oracle.dbtools.plugin.api.servlet.EntityTag;

/**
 * Builds an entity tag from text. By default the tag is a digest of the text; with
 * {@code digest(false)} it is the text itself.
 */
class EntityTagBuilder implements EntityTag.Builder {

	private final StringBuilder text = new StringBuilder();
	private boolean digest = true;
	private EntityTag.Strength strength = EntityTag.Strength.STRONG;

	@Override
	public EntityTag.Builder append(CharSequence text) {
		this.text.append(text);
		return this;
	}

	@Override
	public EntityTag.Builder digest(boolean digest) {
		this.digest = digest;
		return this;
	}

	@Override
	public EntityTag.Builder strength(EntityTag.Strength strength) {
		this.strength = strength;
		return this;
	}

	@Override
	public EntityTag build() {
		String value = digest ? digest(text.toString()) : text.toString();
		return new Tag(value, strength);
	}

	private static String digest(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// The value is the SHA-256 of the UTF-8 bytes, Base64 encoded, so the 32-byte digest
			// always gives a 44-character value ending in =. Java requires every platform to
			// provide SHA-256, so the IllegalStateException path is not expected to run.
			return Base64.getEncoder().encodeToString(md.digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * An entity tag; two tags are equal when their values are (the weak comparison used for
	 * conditional GETs).
	 */
	private static final class Tag implements EntityTag {
		private final String value;
		private final Strength strength;
		private final String text;

		Tag(String value, Strength strength) {
			this.value = value;
			this.strength = strength;
			// The header form is built once: value abc gives "abc" when strong and W/"abc" when
			// weak. length, charAt and subSequence all read this quoted text, so length is 5 in
			// the strong example.
			this.text = (strength == Strength.WEAK ? "W/" : "") + '"' + value + '"';
		}

		@Override
		public Strength strength() {
			return strength;
		}

		@Override
		public String value() {
			return value;
		}

		@Override
		public int length() {
			return text.length();
		}

		@Override
		public char charAt(int index) {
			return text.charAt(index);
		}

		@Override
		public CharSequence subSequence(int start, int end) {
			return text.subSequence(start, end);
		}

		@Override
		public boolean equals(Object obj) {
			// Strength is ignored, so W/"x" equals "x"; hashCode uses the value alone to stay
			// consistent with this.
			return obj instanceof EntityTag && value.equals(((EntityTag) obj).value());
		}

		@Override
		public int hashCode() {
			return Objects.hash(value);
		}

		@Override
		public String toString() {
			return text;
		}
	}
}
