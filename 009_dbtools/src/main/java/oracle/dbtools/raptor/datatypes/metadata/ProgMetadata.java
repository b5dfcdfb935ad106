/*
 * Groups a program's signatures by overload number. MetadataUtil fills them through the
 * package-private signature method while its query runs, and callers read them afterwards through
 * getSignature and getSignatures. ProgIdentifier is the key that programs are collected under,
 * equal when owner, package and name all match, nulls included.
 */
package oracle.dbtools.raptor.datatypes.metadata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A stored procedure or function, standalone or in a package, with its signatures by overload
 * (a program that is not overloaded has the one signature of overload null).
 */
public final class ProgMetadata {

	/**
	 * Names a program: owner, package (null for a standalone program) and name.
	 */
	public static final class ProgIdentifier {
		private final String name;
		private final String owner;
		private final String packageName;

		public ProgIdentifier(String owner, String packageName, String name) {
			this.owner = owner;
			this.packageName = packageName;
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getOwner() {
			return owner;
		}

		public String getPackageName() {
			return packageName;
		}

		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ProgIdentifier)) {
				return false;
			}
			ProgIdentifier other = (ProgIdentifier) obj;
			return Objects.equals(owner, other.owner) && Objects.equals(packageName, other.packageName) && Objects.equals(name, other.name);
		}

		@Override
		public int hashCode() {
			return Objects.hash(owner, packageName, name);
		}

		@Override
		public String toString() {
			return (owner == null ? "" : owner + ".") + (packageName == null ? "" : packageName + ".") + name;
		}
	}

	private final ProgIdentifier identifier;
	/**
	 * LinkedHashMap keeps overloads in the order the query returned them and accepts the null key
	 * of a program that is not overloaded.
	 */
	private final Map<Integer, SigMetadata> signatures = new LinkedHashMap<>();

	ProgMetadata(ProgIdentifier identifier) {
		this.identifier = identifier;
	}

	public ProgIdentifier getIdentifier() {
		return identifier;
	}

	/**
	 * The signature of the overload; for a null overload the only signature (or the first).
	 */
	public SigMetadata getSignature(Integer overload) {
		SigMetadata signature = signatures.get(overload);
		// The fallback applies to a null request only: with overloads 1 and 2 stored,
		// getSignature(null) returns overload 1's signature, while getSignature(3) returns null.
		if (signature == null && overload == null && !signatures.isEmpty()) {
			signature = signatures.values().iterator().next();
		}
		return signature;
	}

	public Map<Integer, SigMetadata> getSignatures() {
		// A read-only view, so callers see later additions but cannot add signatures themselves.
		return Collections.unmodifiableMap(signatures);
	}

	SigMetadata signature(Integer overload) {
		return signatures.computeIfAbsent(overload, SigMetadata::new);
	}
}
