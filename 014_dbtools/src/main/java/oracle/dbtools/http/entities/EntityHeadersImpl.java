/*
 * Holds HTTP entity headers in an immutable multimap keyed by case-insensitive HeaderName. The
 * constructor precomputes the set of distinct display names and the hash code, so headerNames,
 * hashCode and most failing equals calls need no per-call work. Lookups turn the requested name
 * into a HeaderName, so letter case does not matter. modify() passes the headers to
 * EntityHeadersBuilder to produce changed copies.
 */
package oracle.dbtools.http.entities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.ords.embed.http.HeaderName;

class EntityHeadersImpl implements EntityHeaders {

	EntityHeadersImpl(ImmutableMultiMap<HeaderName, String> headers) {
		this.headers = headers;
		ImmutableSet.Builder<String> names = Immutables.sets().builder();
		// existing holds the lowercase forms already seen. A key whose lowercase form repeats is
		// skipped, so headerNames keeps one spelling per name: the first one iterated.
		Set<String> existing = new HashSet<>();
		for(HeaderName name : headers.keySet()) {
			String normalized = name.normalized();
			if(existing.contains(normalized))
				continue;
			existing.add(normalized);
			names.add(name.toString());
		}
		this.headerNames = names.build();
		// The hash can be computed once because the backing multimap is immutable.
		this.hashCode = Objects.hash(headers);
	}
	
	@Override
	public ImmutableCollection<Map.Entry<HeaderName, String>> entries() {
		return headers.entries();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof EntityHeadersImpl))
			return false;
		EntityHeadersImpl other = (EntityHeadersImpl) obj;
		// Comparing the cached hashes first rejects most unequal instances before the full
		// multimap comparison.
		return hashCode == other.hashCode && Objects.equals(headers, other.headers);
	}

	@Override
	public int hashCode() {	
		return hashCode;
	}

	@Override
	public EntityHeader header(CharSequence name) {
		HeaderName normalized = HeaderName.from(name);
		// An absent name yields null rather than an empty header. Otherwise every value under the
		// name is wrapped in an EntityHeaderImpl that carries the HeaderName.
		if(headers.containsKey(normalized)) {
			Collection<String> matches = headers.values(normalized);
			return header(normalized, matches);
		}
		return null;
	}

	@Override
	public Set<String> headerNames() {
		return headerNames;
	}
	
	@Override
	public boolean isEmpty() {
		return headers.isEmpty();
	}

	public Map<HeaderName, Collection<String>> map() {
		return headers.map();
	}

	@Override
	public EntityHeaders.Builder modify() {
		EntityHeadersBuilder b = new EntityHeadersBuilder(this);
		return b;
	}

	@Override
	public int size() {
		return headers.size();
	}

	@Override
	public String toString() {
		return Entities.toString(this);
	}

	public Collection<String> values(Object key) {
		// key must be non-null because its toString() is called; any other object type is accepted
		// and matched by its string form.
		HeaderName name = HeaderName.from(key.toString());
		return headers.values(name);
	}
	
	private EntityHeader header(CharSequence name, Collection<String> values) {
		return new EntityHeaderImpl(name, values);
	}
	
	private final transient int hashCode;
	private final transient Set<String> headerNames;
	private final ImmutableMultiMap<HeaderName, String> headers;
}
