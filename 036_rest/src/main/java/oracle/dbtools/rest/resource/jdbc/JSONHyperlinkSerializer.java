/*
 * Writes a set of hyperlinks as one property of the JSON object the writer is currently inside.
 * The writer must be at a point where a property name may go, since writing starts with
 * propertyName.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.common.hyperlinks.HyperlinkSet;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.HyperlinkSerializer;

/**
 * Writes links as a "links" array of objects with rel and href, and title and templated when set.
 * Relative hrefs are resolved against the request URI. Nothing is written when there are no links.
 */
class JSONHyperlinkSerializer implements HyperlinkSerializer {

	JSONHyperlinkSerializer(UriRequest uri, JSONWriter json) {
		this.uri = uri;
		this.json = json;
	}

	@Override
	public void write(HyperlinkSet links) {
		// An empty set writes nothing at all, not an empty array, so the enclosing object gets no
		// links property.
		if (links == null || !links.values().iterator().hasNext()) {
			return;
		}
		json.propertyName("links");
		json.startArray();
		for (Hyperlink link : links.values()) {
			String href = String.valueOf(link.href());
			json.startObject();
			json.property("rel", String.valueOf(link.rel()));
			// With no request URI the href is written as given; otherwise it goes through
			// resolveLocation.
			json.property("href", uri == null ? href : uri.resolveLocation(href));
			if (link.title() != null) {
				json.property("title", String.valueOf(link.title()));
			}
			// templated is written only when true, so a false value is left out of the object.
			if (link.templated()) {
				json.propertyName("templated");
				json.value(true);
			}
			json.endObject();
		}
		json.endArray();
	}

	private final JSONWriter json;
	private final UriRequest uri;
}
