/*
 * Keeps an ordered list of links that cannot change and writes it to JSON as a links array.
 * Builders come from Hyperlinks.setBuilder, or from modify, which copies the current links, so a
 * set is never changed in place and each build makes a new set. serialize writes a field name
 * before the array, so it must run where the generator expects a field, inside an object being
 * written.
 */
package oracle.dbtools.common.hyperlinks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializable;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;

/**
 * The links of a resource, in the order they were added. Written with Jackson it is the property
 * <code>"links": [...]</code> of the enclosing object.
 */
public final class HyperlinkSet implements JsonSerializable {

	public static final class Builder {
		private final List<Hyperlink> links;

		Builder(List<Hyperlink> links) {
			// The incoming list is copied, so adding through a builder from modify leaves the
			// original set untouched.
			this.links = new ArrayList<>(links);
		}

		public Builder add(Hyperlink link) {
			links.add(link);
			return this;
		}

		/**
		 * @param href the target: a URI, or the text of one
		 */
		public Builder add(String rel, Object href) {
			return add(Hyperlinks.linkBuilder(rel, href).build());
		}

		public Builder add(String rel, Object href, boolean templated, String title) {
			return add(Hyperlinks.linkBuilder(rel, href).templated(templated).title(title).build());
		}

		public HyperlinkSet build() {
			return new HyperlinkSet(links);
		}
	}

	private final List<Hyperlink> links;

	HyperlinkSet(List<Hyperlink> links) {
		// A second copy wraps the builder's list, so later adds on the same builder don't reach a
		// set that was already built.
		this.links = Collections.unmodifiableList(new ArrayList<>(links));
	}

	/**
	 * @return a builder holding these links
	 */
	public Builder modify() {
		return new Builder(links);
	}

	/**
	 * @return the links
	 */
	public Iterable<Hyperlink> values() {
		return links;
	}

	@Override
	public void serialize(JsonGenerator json, SerializerProvider serializers) throws IOException {
		json.writeFieldName("links");
		json.writeStartArray();
		for (Hyperlink link : links) {
			serializers.defaultSerializeValue(link, json);
		}
		json.writeEndArray();
	}

	@Override
	public void serializeWithType(JsonGenerator json, SerializerProvider serializers, TypeSerializer typeSer)
			throws IOException {
		// Type information is ignored and the links are written exactly as serialize writes them.
		serialize(json, serializers);
	}

	@Override
	public String toString() {
		return links.toString();
	}
}
