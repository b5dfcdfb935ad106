/*
 * Lists the bind names a handler's SQL may use without declaring them, each wrapped in a resource
 * parameter built once per constant. named looks a constant up by its lower-case bind name, and
 * binds scans a statement's named binds without regard to case. outbound and
 * usesPaginationParameter both rest on binds: one keeps the constants with outbound access that
 * the statement mentions, the other checks the six pagination constants. RequestBodyParsing and
 * RequestParametersParser use these same bind names to decide whether the body is parsed and which
 * implicit values are read.
 */
package oracle.dbtools.rest.requests;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.dbtools.common.stmt.NamedBinds;
import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameterImpl;

/**
 * The bind parameters a resource handler may use without declaring them: the request body and its
 * content type, the pagination of the page asked for, the entity tag the client holds, and the
 * status and forward location the handler sets.
 */
public enum ImplicitParameter {
	/**
	 * The request body, as bytes.
	 */
	BODY("body", InputStream.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The request body, as text.
	 */
	BODY_TEXT("body_text", String.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The content type of the request body.
	 */
	CONTENT_TYPE("content_type", String.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The name of the authenticated user, or null.
	 */
	CURRENT_USER("current_user", String.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The zero based offset of the first row of the page.
	 */
	FETCH_OFFSET("fetch_offset", Long.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The number of rows fetched for the page.
	 */
	FETCH_SIZE("fetch_size", Long.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The location the client is sent to after the handler runs.
	 */
	FORWARD_LOCATION("forward_location", String.class, ParameterAccess.OUT, ResourceGeneratorParameter.Kind.HEADER,
			"X-ORDS-FORWARD-LOCATION"),
	/**
	 * The entity tag of the If-Match request header, or null.
	 */
	IF_MATCH_ETAG("backend_if_match_etag", String.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.HEADER,
			"If-Match"),
	/**
	 * The zero based number of the page.
	 */
	PAGE_OFFSET("page_offset", Long.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The number of rows fetched per page.
	 */
	PAGE_SIZE("page_size", Long.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The one based number of the last row of the page.
	 */
	ROW_COUNT("row_count", Long.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The one based number of the first row of the page.
	 */
	ROW_OFFSET("row_offset", Long.class, ParameterAccess.IN, ResourceGeneratorParameter.Kind.URI, null),
	/**
	 * The HTTP status of the response the handler sets.
	 */
	STATUS_CODE("status_code", Integer.class, ParameterAccess.OUT, ResourceGeneratorParameter.Kind.HEADER,
			"X-ORDS-STATUS-CODE");

	ImplicitParameter(String name, Class<?> type, ParameterAccess access, ResourceGeneratorParameter.Kind kind,
			String aliasing) {
		// With no aliasing given, the alias is the bind name itself, so CURRENT_USER has the alias
		// current_user, while STATUS_CODE has the alias X-ORDS-STATUS-CODE.
		this.parameter = ResourceGeneratorParameterImpl.builder().name(name).aliasing(aliasing == null ? name : aliasing)
				.type(type).access(access).kind(kind).build();
	}

	/**
	 * The implicit parameter as a resource parameter.
	 */
	public ResourceGeneratorParameter asParameter() {
		return parameter;
	}

	/**
	 * The bind name of the parameter.
	 */
	public String bindName() {
		// Always the bind name from the constant, never the alias, so IF_MATCH_ETAG gives
		// backend_if_match_etag, not If-Match.
		return parameter.name();
	}

	/**
	 * The implicit parameter whose bind name is given, ignoring case, or null.
	 */
	public static ImplicitParameter named(String name) {
		// A null name finds nothing, rather than failing.
		if (name != null) {
			String normalized = name.toLowerCase(Locale.ROOT);
			for (ImplicitParameter implicit : values()) {
				// Only bind names match, not aliases, so named("If-Match") returns null.
				if (implicit.bindName().equals(normalized)) {
					return implicit;
				}
			}
		}
		return null;
	}

	/**
	 * The implicit outbound parameters the statement uses.
	 */
	public static Iterable<ResourceGeneratorParameter> outbound(Statement stmt) {
		// A new list on each call, in declaration order, holding only constants whose access
		// reports outbound and whose bind name the statement text uses.
		List<ResourceGeneratorParameter> outbound = new ArrayList<>();
		for (ImplicitParameter implicit : values()) {
			if (implicit.parameter.access().outbound() && binds(stmt, implicit)) {
				outbound.add(implicit.parameter);
			}
		}
		return outbound;
	}

	/**
	 * Whether the statement uses any of the implicit pagination parameters, so that it paginates
	 * itself.
	 */
	public static boolean usesPaginationParameter(Statement stmt) {
		// Any one of the six binds is enough: a statement that uses only :page_size counts as
		// paginating itself.
		for (ImplicitParameter implicit : PAGINATION) {
			if (binds(stmt, implicit)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the text of the statement binds the implicit parameter, declared or not.
	 */
	static boolean binds(Statement stmt, ImplicitParameter implicit) {
		// The statement text is parsed again on every call, so a caller that checks each constant
		// parses the text once per constant. Only the text counts, not the declared parameters.
		for (String bind : new NamedBinds(stmt.text()).parameters()) {
			// Matching ignores case, so :BODY and :body both count.
			if (implicit.bindName().equalsIgnoreCase(bind)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The bind name.
	 */
	@Override
	public String toString() {
		return bindName();
	}

	/**
	 * The binds usesPaginationParameter checks. Row binds are included as well as page and fetch
	 * binds.
	 */
	private static final ImplicitParameter[] PAGINATION = { FETCH_OFFSET, FETCH_SIZE, PAGE_OFFSET, PAGE_SIZE,
			ROW_COUNT, ROW_OFFSET };

	/**
	 * Built in the constructor and shared by every caller of asParameter.
	 */
	private final ResourceGeneratorParameter parameter;
}
