/*
 * Turns an HTTP request into a multimap of bind values for one resource; it is set up once through
 * Builder and can then serve many requests. parameters walks the sources in a fixed order, adding
 * values from the URI path, query string, mapped headers and parsed body, then filling in implicit
 * parameters and pagination only for names still missing. Request fields go from alias to bind
 * name through the aliasing map, and convert turns text into the type registered for that bind
 * name. JSON body values pass through unmarshal first, so registered event handlers can shape them
 * before conversion.
 */
package oracle.dbtools.rest.requests;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

import jakarta.json.Json;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonParsingException;

import oracle.dbtools.common.immutables.ImmutableMultiMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.stmt.NamedBinds;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.http.routes.RoutePatternMatch;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.rest.resource.jdbc.marshal.JSONDBUnmarshalEventHandler;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;

/**
 * Reads the values of a resource's parameters from a request, by bind name. Values come, in this
 * order, from: the URI path, as matched by the resource's pattern; the query string; the headers;
 * the body, parsed as JSON, a form or multipart unless the statement binds the body itself; the
 * implicit parameters the statement binds; and the pagination of the page asked for. Request
 * fields are matched by alias, and only fields that alias a parameter are read. Text values are
 * converted to the parameter's type.
 */
public class RequestParametersParser {

	/**
	 * Handler builders are built here, so each parser gets its own handler instances.
	 */
	private RequestParametersParser(Builder builder) {
		this.pagination = builder.pagination;
		this.paginationMetadata = builder.paginationMetadata;
		this.bodyParsing = builder.bodyParsing;
		this.pattern = builder.pattern;
		this.binds = builder.binds;
		// The maps are copied, so later calls on the builder do not reach this parser. binds needs
		// no copy because the builder only ever replaces that set.
		this.headers = new LinkedHashMap<>(builder.headers);
		this.aliasing = new LinkedHashMap<>(builder.aliasing);
		this.types = new HashMap<>(builder.types);
		this.impliedPayloadPropertyName = builder.impliedPayloadPropertyName;
		this.qbeJSONColumnName = builder.qbeJSONColumnName;
		this.handlers = new ArrayList<>();
		for (JSONDBUnmarshalEventHandler.Builder handler : builder.handlers) {
			this.handlers.add(handler.build());
		}
	}

	static Builder builder(JDBCPagination pagination) {
		return new Builder(pagination);
	}

	/**
	 * The type values of the parameter are converted to, or null when they are left as they come.
	 */
	public Class<?> parameterType(String name) {
		// Keyed by bind name, not alias; the result is also null for names never registered.
		return types.get(name);
	}

	/**
	 * The values the request gives for the parameters, by bind name.
	 *
	 * @throws BadRequestException when a value cannot be read or converted
	 */
	public MultiMap<String, ?> parameters(HttpServletRequest request) throws IOException {
		// Values build up in one multimap, so a name fed by several sources keeps every value, in
		// source order. For example, id aliased from both the path and ?id=5 gets the path value
		// first and 5 second.
		ImmutableMultiMap.Builder<String, Object> values = Immutables.multiMaps().builder();
		// the URI path
		if (pattern != null) {
			// A pattern that does not match this request adds nothing, rather than failing.
			RoutePatternMatch match = pattern.matches(UriRequest.uriRequest(request));
			if (match != null) {
				for (Map.Entry<String, String> entry : match.parameters().entries()) {
					addAliased(values, entry.getKey(), entry.getValue());
				}
			}
		}
		// the query string
		for (Map.Entry<String, String> entry : UriRequest.uriRequest(request).getQueryParameters().entries()) {
			// Query keys take the same alias-to-bind-name route. A key with no alias is dropped,
			// so ?debug=1 adds nothing unless some parameter has the alias debug.
			addAliased(values, entry.getKey(), entry.getValue());
		}
		// the headers
		for (Map.Entry<String, String> header : headers.entrySet()) {
			java.util.Enumeration<String> headerValues = request.getHeaders(header.getKey());
			// A null enumeration is treated as no values. A repeated header adds one value per
			// occurrence.
			while (headerValues != null && headerValues.hasMoreElements()) {
				// Headers go straight to their registered bind name through add, skipping the
				// aliasing map, but they are still converted.
				add(values, header.getValue(), headerValues.nextElement());
			}
		}
		// the body
		if (bodyParsing == RequestBodyParsing.PARSE) {
			// Skipped for RAW, which leaves the input stream unread for :body or :body_text.
			parseBody(request, values);
		}
		// the implicit parameters
		for (ImplicitParameter implicit : ImplicitParameter.values()) {
			// Only inbound constants that the filter statement binds, and only when no earlier
			// source supplied that name. binds holds lower-case names, so the match holds whatever
			// case the SQL used.
			if (implicit.asParameter().access().inbound() && binds.contains(implicit.bindName())
					&& !values.containsKey(implicit.bindName())) {
				Object value = implicit(implicit, request);
				// A null result, such as no remote user for current_user, leaves the name absent
				// rather than binding null.
				if (value != null) {
					// Added directly, not through convert, so a type registered for the name is
					// not applied to implicit values.
					values.add(implicit.bindName(), value);
				}
			}
		}
		// the pagination
		if (paginationMetadata != null && pagination != null) {
			// This step needs both the metadata and the pagination service; if either is null it
			// is skipped.
			for (Map.Entry<String, Object> entry : pagination.paginationParameters(paginationMetadata, request)
					.entrySet()) {
				// Request values take precedence: any pagination entry whose name an earlier
				// source already supplied is skipped.
				if (!values.containsKey(entry.getKey())) {
					values.add(entry.getKey(), entry.getValue());
				}
			}
		}
		return values.build();
	}

	private void add(ImmutableMultiMap.Builder<String, Object> values, String name, Object value) {
		// Every value that reaches add is converted by its bind name's type, so conversion
		// failures surface here as BadRequestException.
		values.add(name, convert(name, value));
	}

	private void addAliased(ImmutableMultiMap.Builder<String, Object> values, String alias, Object value) {
		// Aliases must match exactly, case included; a field with no alias is ignored.
		String name = aliasing.get(alias);
		if (name != null) {
			add(values, name, value);
		}
	}

	private Object convert(String name, Object value) {
		Class<?> type = types.get(name);
		// The value is returned unchanged when there is nothing to convert: it is null, no type is
		// registered, it already has the type, or it is not text. A RequestFileParameter or a
		// handler's non-text result is therefore never converted.
		if (value == null || type == null || type.isInstance(value) || !(value instanceof CharSequence)) {
			return value;
		}
		// These targets take the text unchanged; only other types, such as Integer for "42", go on
		// to PrimitiveTypes.
		if (type == Object.class || type == CharSequence.class || type == InputStream.class || type == Reader.class) {
			return value;
		}
		try {
			return PrimitiveTypes.valueOf(value.toString(), type);
		} catch (RuntimeException e) {
			// Any runtime failure in conversion is reported as a bad request rather than a server
			// error.
			throw new BadRequestException(e);
		}
	}

	private Object implicit(ImplicitParameter implicit, HttpServletRequest request) throws IOException {
		// Only these five constants take their value from the request. Pagination and outbound
		// constants return null, so they come from the pagination step or not at all.
		switch (implicit) {
		case BODY:
			return request.getInputStream();
		case BODY_TEXT:
			return text(request);
		case CONTENT_TYPE:
			return request.getContentType();
		case CURRENT_USER:
			return request.getRemoteUser();
		case IF_MATCH_ETAG:
			// Read from the header directly, not through the configured header mapping.
			return request.getHeader("If-Match");
		default:
			return null;
		}
	}

	private void parseBody(HttpServletRequest request, ImmutableMultiMap.Builder<String, Object> values)
			throws IOException {
		String contentType = request.getContentType();
		// Only the media type before any parameters counts, lower-cased: "Application/JSON;
		// charset=UTF-8" becomes "application/json". A missing content type matches no branch, so
		// the body is left unread.
		String mediaType = contentType == null ? "" : contentType.split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
		// The suffix test also accepts structured JSON types such as application/merge-patch+json.
		if (mediaType.equals("application/json") || mediaType.endsWith("+json")) {
			String body = text(request);
			// An empty or whitespace-only JSON body adds nothing, rather than failing to parse.
			if (body.isBlank()) {
				return;
			}
			parseJSON(body, values);
		} else if (mediaType.equals("application/x-www-form-urlencoded")) {
			// The container's parameter map mixes query and form fields. Names already in the
			// query string are skipped because the query step read them, and this also drops a
			// form field that shares a query name.
			Set<String> query = UriRequest.uriRequest(request).getQueryParameters().keySet();
			for (Map.Entry<String, String[]> field : request.getParameterMap().entrySet()) {
				if (query.contains(field.getKey())) {
					continue;
				}
				for (String value : field.getValue()) {
					addAliased(values, field.getKey(), value);
				}
			}
		} else if (mediaType.startsWith("multipart/form-data")) {
			try {
				for (Part part : request.getParts()) {
					// Parts with a submitted file name become file parameters, added unconverted
					// under the aliased name. Other parts are read in full as UTF-8 text and
					// converted like query values.
					if (part.getSubmittedFileName() != null) {
						String name = aliasing.get(part.getName());
						if (name != null) {
							values.add(name, new RequestFileParameter(part));
						}
					} else {
						addAliased(values, part.getName(), new String(part.getInputStream().readAllBytes(),
								StandardCharsets.UTF_8));
					}
				}
			} catch (ServletException | IllegalStateException e) {
				// Container refusals from getParts, such as a request that is not multipart or is
				// over its size limits, become bad requests.
				throw new BadRequestException(e);
			}
		}
	}

	private void parseJSON(String body, ImmutableMultiMap.Builder<String, Object> values) {
		// An implied payload name takes priority over the query-by-example column. If either is
		// set and aliased, the whole body text is bound to it and no field is read: with payload
		// aliased, {"a":1} binds the text {"a":1} under payload's bind name.
		String implied = impliedPayloadPropertyName != null ? impliedPayloadPropertyName : qbeJSONColumnName;
		if (implied != null && aliasing.containsKey(implied)) {
			addAliased(values, implied, unmarshal(implied, body));
			return;
		}
		JsonValue json;
		// Malformed JSON becomes a bad request. Valid JSON that is not an object, such as [1,2],
		// binds nothing.
		try (JsonReader reader = Json.createReader(new StringReader(body))) {
			json = reader.readValue();
		} catch (JsonParsingException e) {
			throw new BadRequestException(e);
		}
		if (!(json instanceof JsonObject)) {
			return;
		}
		for (Map.Entry<String, JsonValue> property : ((JsonObject) json).entrySet()) {
			String alias = property.getKey();
			// Properties with no alias are skipped before any handler sees them.
			if (!aliasing.containsKey(alias)) {
				continue;
			}
			JsonValue value = property.getValue();
			switch (value.getValueType()) {
			case STRING:
				addAliased(values, alias, unmarshal(alias, ((JsonString) value).getString()));
				break;
			case NUMBER:
				// Numbers stay exact as BigDecimal until unmarshal, so 12345678901234567890 keeps
				// all its digits.
				BigDecimal number = ((JsonNumber) value).bigDecimalValue();
				addAliased(values, alias, unmarshal(alias, number));
				break;
			case TRUE:
				addAliased(values, alias, unmarshal(alias, Boolean.TRUE));
				break;
			case FALSE:
				addAliased(values, alias, unmarshal(alias, Boolean.FALSE));
				break;
			case NULL:
				// JSON null adds a null value under the bind name, unlike an absent property,
				// which adds nothing.
				addAliased(values, alias, null);
				break;
			default:
				// objects and arrays are bound as their JSON text
				addAliased(values, alias, unmarshal(alias, value.toString()));
				break;
			}
		}
	}

	/**
	 * The first handler that claims the alias decides the value, and its result skips the defaults
	 * below. Handlers are asked in the order they were added to the builder.
	 */
	private Object unmarshal(String alias, Object value) {
		for (JSONDBUnmarshalEventHandler handler : handlers) {
			if (handler.handles(alias)) {
				return handler.value(alias, value);
			}
		}
		if (value instanceof BigDecimal) {
			// numbers are converted from their text, like numbers in the URI
			return ((BigDecimal) value).toPlainString();
		}
		// Booleans become the text true or false, so they reach convert as text like any query
		// value.
		if (value instanceof Boolean) {
			return value.toString();
		}
		return value;
	}

	private static String text(HttpServletRequest request) throws IOException {
		String encoding = request.getCharacterEncoding();
		// Reads the whole body into memory. A missing character encoding means UTF-8, and an
		// unknown encoding name fails in Charset.forName.
		byte[] bytes = request.getInputStream().readAllBytes();
		return new String(bytes, encoding == null ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(encoding));
	}

	/**
	 * Request alias to bind name, for path, query and body fields.
	 */
	private final Map<String, String> aliasing;
	/**
	 * Lower-case bind names of the filter statement. The set is empty unless filterStatement was
	 * called, and then no implicit parameter is read.
	 */
	private final Set<String> binds;
	private final RequestBodyParsing bodyParsing;
	private final List<JSONDBUnmarshalEventHandler> handlers;
	/**
	 * Header name to bind name, in insertion order.
	 */
	private final Map<String, String> headers;
	private final String impliedPayloadPropertyName;
	private final JDBCPagination pagination;
	private final PaginationMetadata paginationMetadata;
	private final RoutePattern pattern;
	private final String qbeJSONColumnName;
	/**
	 * Bind name to the type convert targets.
	 */
	private final Map<String, Class<?>> types;

	/**
	 * Builds {@link RequestParametersParser} instances.
	 */
	public static class Builder {

		/**
		 * Only RequestParametersParser.builder creates builders, so every builder starts with the
		 * pagination service.
		 */
		private Builder(JDBCPagination pagination) {
			this.pagination = pagination;
		}

		/**
		 * Adds a handler of JSON body values.
		 */
		public Builder add(JSONDBUnmarshalEventHandler.Builder handler) {
			// Order matters: unmarshal asks handlers in this order and the first match wins.
			handlers.add(handler);
			return this;
		}

		public RequestParametersParser build() {
			return new RequestParametersParser(this);
		}

		/**
		 * The statement whose binds decide which implicit parameters are read.
		 */
		public Builder filterStatement(String text) {
			// Replaces any earlier set. Names are lower-cased so they match ImplicitParameter bind
			// names whatever case the SQL used, and null text leaves the set empty.
			Set<String> names = new HashSet<>();
			if (text != null) {
				for (String bind : new NamedBinds(text).parameters()) {
					names.add(bind.toLowerCase(Locale.ROOT));
				}
			}
			this.binds = names;
			return this;
		}

		/**
		 * Reads the request header named alias into the parameter name.
		 */
		public Builder header(String alias, String name) {
			// A second call for the same header replaces its target bind name.
			headers.put(alias, name);
			return this;
		}

		/**
		 * The alias of the parameter bound to the whole JSON body, or null.
		 */
		public Builder impliedPayloadPropertyName(String alias) {
			this.impliedPayloadPropertyName = alias;
			return this;
		}

		/**
		 * The pagination whose parameters are read, or null.
		 */
		public Builder pagination(PaginationMetadata pagination) {
			this.paginationMetadata = pagination;
			return this;
		}

		/**
		 * Keyed by bind name, the name after alias resolution.
		 */
		public Builder parameterType(String name, Class<?> type) {
			types.put(name, type);
			return this;
		}

		public Builder pattern(RoutePattern pattern) {
			this.pattern = pattern;
			return this;
		}

		/**
		 * The alias of the JSON column that query by example applies to; a JSON body is bound whole
		 * to it.
		 */
		public Builder qbeJSONColumnName(String alias) {
			this.qbeJSONColumnName = alias;
			return this;
		}

		public Builder requestBodyParsing(RequestBodyParsing parsing) {
			// Null restores the default, PARSE.
			this.bodyParsing = parsing == null ? RequestBodyParsing.PARSE : parsing;
			return this;
		}

		/**
		 * Reads the URI, query and body field named alias into the parameter name.
		 */
		public Builder uriAliasing(String alias, String name) {
			// Several aliases may point at one name, but each alias maps to one name; a repeated
			// alias replaces the earlier one.
			aliasing.put(alias, name);
			return this;
		}

		private final Map<String, String> aliasing = new LinkedHashMap<>();
		private Set<String> binds = new HashSet<>();
		private RequestBodyParsing bodyParsing = RequestBodyParsing.PARSE;
		private final Collection<JSONDBUnmarshalEventHandler.Builder> handlers = new ArrayList<>();
		private final Map<String, String> headers = new LinkedHashMap<>();
		private String impliedPayloadPropertyName;
		private final JDBCPagination pagination;
		private PaginationMetadata paginationMetadata;
		private RoutePattern pattern;
		private String qbeJSONColumnName;
		private final Map<String, Class<?>> types = new HashMap<>();
	}
}
