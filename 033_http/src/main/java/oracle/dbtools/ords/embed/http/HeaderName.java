package oracle.dbtools.ords.embed.http;

import java.util.Objects;

/**
 * Wrapper to allow case-sensitively specified Header Entries to be tested in a case-insensitive way.
 */
public class HeaderName implements CharSequence, Comparable<HeaderName>{
	/**
	 * Cached once from normalized, so equal names always share a hash regardless of original case.
	 */
	private final transient int hashCode;
	private final transient CharSequence name;
	private final String normalized;

	protected HeaderName(CharSequence name){
		this.name = name;

		// Lower-casing uses the default locale, so two names match only if they lower-case to the
		// same string under it; a null name leaves normalized null.
		this.normalized = name==null? null : name.toString().toLowerCase();
		this.hashCode = Objects.hash(this.normalized);
	}

	@Override
	public char charAt(int index) {
		return name.charAt(index);
	}

	@Override
	public int compareTo(HeaderName o){
		// Throws NullPointerException if this name was built from null.
		return normalized.compareTo(o.normalized);
	}

	@Override
	public boolean equals(Object obj) {
		//Normal quick obviously equal, null check
		if (this == obj)
			return true;
		if (obj == null)
			return false;

		//Same type
		if (!(obj instanceof HeaderName))
			return false;

		HeaderName other = (HeaderName) obj;

		//Same Hashcode and normal value to mimic case-insensitivity
		return hashCode==other.hashCode && Objects.equals(normalized, other.normalized);
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public int length() {
		return name.length();
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return name.subSequence(start, end);
	}

	@Override
	public String toString() {
		// Returns the original casing; the case-insensitive form comes from normalized().
		return name==null? "null" : name.toString();
	}

	public String normalized() {
		return normalized;
	}

	/**
	 * Helper function to get a HeaderName from a CharSequence.  (Return the input value if already a HeaderName object)
	 * Normal constructor is still available, makes no difference if used directly or via this function.
	 *
	 * @param name The CharSequence name to create a HeaderName object out of.
	 * @return 		The HeaderName object created from the input
	 */
	public static HeaderName from(CharSequence name){
		// Existing HeaderName instances are returned as-is, not rewrapped.
		return name instanceof HeaderName ? (HeaderName)name : new HeaderName(name);
	}
}
