/*
 * An immutable EntityHeader made of a name and a copied list of values.
 */
package oracle.dbtools.http.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

final class EntityHeaderImpl implements EntityHeader {

	private final String name;
	private final Collection<String> values;

	EntityHeaderImpl(CharSequence name, Collection<String> values) {
		this.name = name.toString();
		// The copy keeps later changes to the caller's collection out of this header, and the
		// unmodifiable wrapper stops callers from changing it.
		this.values = Collections.unmodifiableList(new ArrayList<>(values));
	}

	@Override
	public String name() {
		return name;
	}

	@Override
	public String value() {
		// A header with no values gives a null first value.
		return values.isEmpty() ? null : values.iterator().next();
	}

	@Override
	public Collection<String> values() {
		return values;
	}

	@Override
	public String toString() {
		// Values are joined with ", ", for example "Accept: a, b".
		return name + ": " + String.join(", ", values);
	}
}
