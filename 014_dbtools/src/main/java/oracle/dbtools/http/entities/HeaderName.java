/*
 * A header name that keeps its original spelling for display and CharSequence access, but
 * compares, tests equality and hashes by its lowercase form, so "Content-Type" and "content-type"
 * are the same key. from() returns an existing HeaderName as is instead of wrapping it again.
 */
package oracle.dbtools.http.entities;

import java.util.Objects;

public class HeaderName implements CharSequence, Comparable<HeaderName> {

	static HeaderName from(CharSequence name) {
		if (name instanceof HeaderName)
			return (HeaderName) name;
		return new HeaderName(name);
	}

	private HeaderName(CharSequence name) {
		this.name = name;
		// A null name is accepted: normalized stays null, the hash comes from Objects.hash(null),
		// and toString returns "null".
		this.normalized = name == null ? null : name.toString().toLowerCase();
		this.hashCode = Objects.hash(normalized);
	}

	String normalized() {
		return normalized;
	}

	@Override
	public char charAt(int index) {
		return name.charAt(index);
	}

	@Override
	public int compareTo(HeaderName o) {
		return normalized.compareTo(o.normalized);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof HeaderName))
			return false;
		HeaderName other = (HeaderName) obj;
		// The cached hash is checked first so that most differing names are rejected without a
		// string comparison.
		return hashCode == other.hashCode && Objects.equals(normalized, other.normalized);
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
		return name == null ? "null" : name.toString();
	}

	private final transient CharSequence name;
	private final String normalized;
	private final transient int hashCode;	
}
