/*
 * Builds one identifier string from an ordered sequence of values by URL-encoding each text,
 * number, boolean, timestamp or row id and joining them with commas. The varargs overload wraps
 * its array and delegates to the Iterable form.
 */
package oracle.dbtools.rest.resource;

import java.sql.RowId;
import java.sql.Timestamp;
import java.util.Iterator;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Timestamps;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class ResourceIdentifiersProvider implements ResourceIdentifiers {

	@Override
	public String encode(Iterable<?> fields) {
		StringBuilder encoded = new StringBuilder();
		Iterator<?> iter = fields.iterator();
		// An empty sequence is rejected, so the result always holds at least one element.
		if (!iter.hasNext()) {
			throw new IllegalArgumentException();
		}
		for(;iter.hasNext();){
			Object value = iter.next();
			final boolean lastElement = !iter.hasNext();
			if (value instanceof CharSequence) {
			    String text = value.toString();
				// A trailing slash on the last text value is kept literal rather than encoded, so
				// ["7", "dept/"] becomes "7,dept/".
				if ( lastElement && text.endsWith("/")) {
				    String escaped = URLEncoding.encode(text.substring(0, text.length() -1));
				    encoded.append(escaped).append('/');
			    } else {
				    String escaped = URLEncoding.encode(value.toString());
				    encoded.append(escaped);
			    }
			}
			else if (value instanceof Number || value instanceof Boolean) {
				String escaped = URLEncoding.encode(value.toString());
				encoded.append(escaped);
			}
			else if (value instanceof Timestamp) {
				Timestamp ts = (Timestamp) value;
				encoded.append(URLEncoding.encode(Timestamps.toString(ts)));
			}
			else if (value instanceof RowId) {
				RowId rowid = (RowId) value;
				encoded.append(URLEncoding.encode(rowid.toString()));
			}
			else if (value != null) {
				throw new IllegalArgumentException();
			}
			if (!lastElement) {
				encoded.append(',');
			}
		}
		return encoded.toString();
	}

	@Override
	public String encode(Object... fields) {
		return encode(Iterables.iterable(fields));
	}

}
