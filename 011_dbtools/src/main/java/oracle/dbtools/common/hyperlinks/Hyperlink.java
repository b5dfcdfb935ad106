/*
 * Holds one unchangeable link and maps it to and from JSON through the Jackson annotations. Code
 * builds a link with a Builder from Hyperlinks.linkBuilder, setting the optional parts and then
 * calling build; Jackson reads one through the annotated constructor. Both paths fill the same
 * final fields. encode turns a templated link into a plain one by filling its href through
 * Template and leaves every other part unchanged. equals and hashCode cover all six fields, so two
 * links that differ only in title are different.
 */
package oracle.dbtools.common.hyperlinks;

import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import oracle.dbtools.common.util.Template;

/**
 * A link: its relation, its target (a URI, or a URI template when templated), and optionally a
 * title, the HTTP method to follow it with and the media type of the target. Read from and written
 * as JSON objects such as <code>{"rel":"search","href":"http://host/x/{id}","templated":true}</code>.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Hyperlink {

	/**
	 * Gathers the optional parts of a link before build. rel and href are fixed when the builder
	 * is made; templated starts false and the other parts start null.
	 */
	public static final class Builder {
		private final String rel;
		private final String href;
		private boolean templated;
		private String title;
		private String method;
		private String mediaType;

		Builder(String rel, String href) {
			this.rel = rel;
			this.href = href;
		}

		public Builder templated(boolean templated) {
			this.templated = templated;
			return this;
		}

		public Builder title(String title) {
			this.title = title;
			return this;
		}

		/**
		 * @param method the HTTP method, such as <code>GET</code>, or an object naming it
		 */
		public Builder method(Object method) {
			// Any object is accepted and kept as its toString text, so an enum constant naming a
			// method is stored by its name; null clears the method.
			this.method = method == null ? null : method.toString();
			return this;
		}

		public Builder mediaType(String mediaType) {
			this.mediaType = mediaType;
			return this;
		}

		public Hyperlink build() {
			return new Hyperlink(rel, href, templated, title, method, mediaType);
		}
	}

	private final String rel;
	private final String href;
	private final boolean templated;
	private final String title;
	private final String method;
	private final String mediaType;

	/**
	 * Jackson uses this constructor when reading JSON. A missing templated property arrives as
	 * false because the parameter is a primitive, and missing text properties arrive as null.
	 */
	@JsonCreator
	Hyperlink(@JsonProperty("rel") String rel, @JsonProperty("href") String href,
			@JsonProperty("templated") boolean templated, @JsonProperty("title") String title,
			@JsonProperty("method") String method, @JsonProperty("mediaType") String mediaType) {
		this.rel = rel;
		this.href = href;
		this.templated = templated;
		this.title = title;
		this.method = method;
		this.mediaType = mediaType;
	}

	/**
	 * Fills the template of a templated link.
	 *
	 * @param pairs parameter names and values, alternating
	 * @return the link with its template filled in, percent-encoded; this link if it is not
	 *         templated
	 */
	public Hyperlink encode(String... pairs) {
		// Template.map turns the alternating names and values into the map that the overload below
		// fills the template with.
		return encode(Template.map(pairs));
	}

	/**
	 * Fills the template of a templated link.
	 *
	 * @param parameters the values of the template parameters
	 * @return the link with its template filled in, percent-encoded; this link if it is not
	 *         templated
	 */
	public Hyperlink encode(Map<String, String> parameters) {
		// A plain link comes back unchanged, so encode can be called on any link.
		if (!templated) {
			return this;
		}
		// The result is marked not templated, so encoding it again returns it as it is; rel,
		// title, method and media type carry over.
		return new Hyperlink(rel, new Template(href).uri(parameters), false, title, method, mediaType);
	}

	@JsonProperty
	public String rel() {
		return rel;
	}

	@JsonProperty
	public String href() {
		return href;
	}

	/**
	 * NON_DEFAULT drops the property when it is false, so a plain link is written without a
	 * templated field and only templated links carry true.
	 */
	@JsonProperty
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public boolean templated() {
		return templated;
	}

	@JsonProperty
	public String title() {
		return title;
	}

	@JsonProperty
	public String method() {
		return method;
	}

	@JsonProperty
	public String mediaType() {
		return mediaType;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Hyperlink)) {
			return false;
		}
		Hyperlink o = (Hyperlink) obj;
		// All six fields take part, and null text fields count as equal to null, which matches
		// hashCode below.
		return templated == o.templated && Objects.equals(rel, o.rel) && Objects.equals(href, o.href)
				&& Objects.equals(title, o.title) && Objects.equals(method, o.method)
				&& Objects.equals(mediaType, o.mediaType);
	}

	@Override
	public int hashCode() {
		return Objects.hash(rel, href, templated, title, method, mediaType);
	}

	@Override
	public String toString() {
		// Only rel, href and the templated flag appear; title, method and media type are left out
		// of the text.
		return "Hyperlink [rel=" + rel + ", href=" + href + (templated ? ", templated" : "") + "]";
	}
}
