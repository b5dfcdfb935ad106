/*
 * Holds the media types the product reads and writes as constants, each built once by
 * ContentType.contentType when the class loads. The instance handed out through @Provides carries
 * no state of its own, so reaching a constant through it or through the class gives the same
 * object.
 */
package oracle.dbtools.common.mime;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The media types the product reads and writes. It is also provided as a service, for the code
 * that takes it injected.
 */
@Provides
public final class ContentTypes {
	/**
	 * The empty public constructor only lets the injector create the provided instance.
	 */
	@Inject
	public ContentTypes() {
	}

	public static final ContentType CSV = ContentType.contentType("text/csv");
	public static final ContentType FORM_DATA = ContentType.contentType("application/x-www-form-urlencoded");
	public static final ContentType GRAPHQL = ContentType.contentType("application/graphql-response+json");
	public static final ContentType HTML = ContentType.contentType("text/html");
	public static final ContentType JSON = ContentType.contentType("application/json");
	public static final ContentType JSON_MERGE_PATCH = ContentType.contentType("application/merge-patch+json");
	public static final ContentType OPEN_API_JSON = ContentType.contentType("application/openapi+json");
	/**
	 * This shares its base type with OPEN_API_JSON and differs only in the version parameter,
	 * while OPEN_API_V3_JSON uses another base type.
	 */
	public static final ContentType OPEN_API_V2_JSON = ContentType.contentType("application/openapi+json;version=2.0");
	public static final ContentType OPEN_API_V3_JSON = ContentType.contentType("application/vnd.oai.openapi+json;version=3.0");
	public static final ContentType PROBLEM_JSON = ContentType.contentType("application/problem+json");
	public static final ContentType SQL = ContentType.contentType("application/sql");
	public static final ContentType UNKNOWN = ContentType.contentType("application/octet-stream");
}
