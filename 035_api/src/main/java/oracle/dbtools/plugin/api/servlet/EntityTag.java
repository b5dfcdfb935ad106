/*
 * An entity tag that is also its own header text. Builder collects text, either digests it or uses
 * it as it is, and sets the tag strong or weak before build.
 */
package oracle.dbtools.plugin.api.servlet;

/**
 * An HTTP entity tag. As a character sequence it is the header form of the tag, for example
 * {@code "abc"} or {@code W/"abc"}.
 */
public interface EntityTag extends CharSequence {

	/**
	 * Strong tags change whenever the representation changes; weak tags only when its meaning
	 * does.
	 */
	enum Strength {
		STRONG,
		WEAK
	}

	/**
	 * Builds entity tags from text. By default the appended text is digested into the tag's
	 * value, and the tag is strong.
	 */
	interface Builder {

		Builder append(CharSequence text);

		/**
		 * Whether the appended text is digested (true) or used as the tag's value as it is.
		 */
		Builder digest(boolean digest);

		Builder strength(Strength strength);

		/**
		 * With no other calls, build gives a strong tag whose value is a digest of the appended
		 * text.
		 */
		EntityTag build();
	}

	Strength strength();

	/**
	 * The opaque value of the tag, without quotes or weakness prefix.
	 */
	String value();
}
