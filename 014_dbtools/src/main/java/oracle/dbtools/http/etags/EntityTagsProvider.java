/*
 * Computes entity tags for responses and enforces If-Match and If-None-Match preconditions. etag()
 * replays the request as a bodiless GET into a synthetic response, then digests the status, the
 * headers and the body. If the servlet set an ETag, that tag is used instead. For a JSON body
 * without one, the tag is built from the "_metadata" etag values found in the body.
 * validatePrecondition throws not-modified or precondition-failed exceptions. For reads, the
 * buffered GET output is then copied to the real response with the computed ETag. parse turns
 * header text into an EntityTag and treats "*" as no tag.
 */
package oracle.dbtools.http.etags;

import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.QuotedStringValue;
import oracle.dbtools.common.immutables.ImmutableCollection;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.util.Base64;
import oracle.dbtools.common.util.Digests;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.NotModifiedException;
import oracle.dbtools.http.errors.PreConditionFailedException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.ords.embed.http.HeaderName;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.servlet.EntityTag;
import oracle.dbtools.plugin.api.servlet.EntityTags;
import oracle.dbtools.plugin.api.servlet.HasGetMethod;

/**
 * Provides entity tag generation and precondition validation for requests.
 */
@Provides
public class EntityTagsProvider implements EntityTags {

	@Inject
	EntityTagsProvider(HttpRequests requests, HttpResponses responses, IOStreams streams) {
		this.requests = requests;
		this.responses = responses;
		this.streams = streams;
	}

	/**
	 * Returns an {@link EntityTag.Builder entity tag builder}.
	 */
	public EntityTag.Builder builder() {
		return new EntityTagBuilder();
	}

	/**
	 * Parses the entity tag held in the named header of the request.
	 * 
	 * @param request current request
	 * @param headerName name of the header holding the entity tag
	 * @return etag representation, or null if absent or a wildcard condition
	 */
	public EntityTag entityTag(HttpServletRequest request, String headerName) {
		String value = request.getHeader(headerName);
		if (value != null) {
			// A wildcard condition yields null, so validatePrecondition skips it entirely.
			if ("*".equals(value) && ("If-None-Match".equals(headerName) || "If-Match".equals(headerName))) {
				return null;
			}
			return parse(value);
		}
		return null;
	}

	/**
	 * Generate an etag value from the supplied input.
	 * 
	 * @param text
	 *            input
	 * @return etag representation
	 */
	@Override
	public EntityTag entityTag(String text) {
		return builder().append(text).build();
	}

	/**
	 * Applies the tag (if necessary) to a response for the supplied request
	 * @return indication of whether response processing can complete
	 */
	public boolean etag(HttpServletRequest request, HttpServletResponse response, HasGetMethod servlet, EntityTagType etagType) throws ServletException, IOException {
		boolean hasPrecondition = hasPrecondition(request, etagType);
		boolean isRead = requests.isRead(request);
		// A write without a usable precondition skips the replay and tells the caller to continue.
		if (!hasPrecondition && !isRead) {
			return true;
		}
		// The request is replayed as a GET with no body, so the tag describes what a GET returns
		// for the same resource, even for a write.
		final HttpServletRequest etagRequest = requests.modify(request)
				.method(HttpMethod.GET.method())
				.removeBody()
				.build();
		SyntheticHttpResponse etagResponse = responses.response(etagRequest);
		try {
			servlet.doGet(etagRequest, etagResponse);
		} finally {
			// Flushing in finally leaves the synthetic response's buffered output in place even
			// when doGet throws.
			etagResponse.flushBuffer();
		}
		if (etagResponse.getTrailerFields() != null) {
			response.setTrailerFields(etagResponse.getTrailerFields());
		}
		// The digest is fed the status text first (for example "200"), then each header name and
		// value in order, then the body bytes.
		Digests.Builder fullDigest = Digests.builder();
		int status = etagResponse.getStatus();
		fullDigest.digest(Integer.toString(status));
		ImmutableCollection<Map.Entry<HeaderName, String>> headers = etagResponse.getHeaders().entries();
		String contentType = etagResponse.getHeader(HttpHeader.CONTENT_TYPE.name());
		if (contentType != null && !"".equals(contentType)) {
			response.setContentType(contentType);
		}
		EntityTag responseTag = null;
		for (Map.Entry<? extends CharSequence, String> header : headers) {
			CharSequence name = header.getKey();
			String value = header.getValue();
			if ("ETag".equals(name.toString())) {
				try {
					responseTag = parse(value);
					// After a parseable ETag the loop stops, so later headers are not digested;
					// this does not matter because the servlet's tag is used. An ETag that fails
					// to parse is digested like any other header.
					break;
				} catch (Exception e) {
					// Just swallow the exception, it needs to be ignored.
				}
			}
			fullDigest.digest(name);
			fullDigest.digest(value);
		}
		// The digest stream wraps the body, so draining it both buffers the bytes and feeds the
		// digest. digest.build() is therefore only valid after the drain.
		try (ByteArrayOutputStream bytes = new ByteArrayOutputStream(); InputStream digestInputStream = fullDigest.stream(etagResponse.getBodyStream())) {
			StreamCopy.drain(digestInputStream, bytes);
			String bodyETagList = null;
			if (responseTag == null && ContentTypes.JSON.mediaType().equalsIgnoreCase(etagResponse.getHeader(HttpHeader.CONTENT_TYPE.text()))) {
				bodyETagList = getDualityViewEtags(bytes);
			}
			// With duality-view etags, only their comma list is digested, so the tag changes only
			// when those values change. For example, items tagged "x1" and "x2" are digested as
			// "x1,x2".
			Digests.Builder digest = bodyETagList != null ? Digests.builder().digest(bodyETagList) : fullDigest;
			EntityTag tag = responseTag == null
					? builder().digest(false).append(Base64.byteArrayToBase64(digest.build())).build()
					: responseTag;
			if (hasPrecondition) {
				// This may throw before anything is written to the real response, so no partial
				// body is sent with the exception's status.
				validatePrecondition(request, tag);
			}
			if (isRead) {
				// The replayed headers are copied except ETag, which is replaced by the computed
				// tag.
				for (Map.Entry<? extends CharSequence, String> header : headers) {
					String name = header.getKey().toString();
					String value = header.getValue();
					if (!"ETag".equals(name)) {
						response.addHeader(name, value);
					}
				}
				response.setHeader("ETag", tag.toString());
				response.setStatus(status);
				OutputStream out = response.getOutputStream();
				InputStream in = new ByteArrayInputStream(bytes.toByteArray());
				long bytesWritten = streams.copy(in, out);
				if (bytesWritten > 0) {
					response.flushBuffer();
				}
				// false tells the caller that the response is already complete.
				return false;
			}
		}
		// Reached only for writes whose precondition held; true lets the caller go on with the
		// write.
		return true;
	}

	/**
	 * Applies the tag (if necessary) to a response for the supplied request
	 * @return indication of whether response processing can complete
	 */
	public boolean etag(HttpServletRequest request, HttpServletResponse response, HasGetMethod servlet) throws ServletException, IOException {
		return etag(request, response, servlet, EntityTagType.HASH);
	}

	public boolean hasPrecondition(HttpServletRequest request, EntityTagType etagType) {
		// Reads check If-None-Match. Writes check If-Match, but only for HASH, or for HASH_NATIVE
		// on POST; other combinations never count as a precondition. "*" is never treated as a
		// precondition.
		if (requests.isRead(request)) {
			String condition = request.getHeader(HttpHeader.IF_NONE_MATCH.text());
			if (condition != null && !condition.equals("*")) {
				return true;
			}
		} else {
			String condition = request.getHeader(HttpHeader.IF_MATCH.text());
			if (etagType == EntityTagType.HASH || (etagType == EntityTagType.HASH_NATIVE && "POST".equals(request.getMethod()))) {
				if (condition != null && !condition.equals("*")) {
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean hasPrecondition(HttpServletRequest request) {
		return hasPrecondition(request, EntityTagType.HASH);
	}
	
	
	/**
	 * A "W/" prefix makes the tag weak and is skipped before the quoted-string decoding, so
	 * W/"abc" becomes a weak tag with the content abc.
	 */
	public EntityTag parse(CharSequence text) {
		if (text == null || "*".equals(text)) {
			return null;
		}
		if (text instanceof EntityTag) {
			return (EntityTag) text;
		}
		String value = text.toString();
		int pos = 0;
		EntityTag.Builder tag = builder().digest(false);
		if (value.startsWith("W/")) {
			tag.strength(EntityTag.Strength.WEAK);
			pos += 2;
		}
		String decoded = QuotedStringValue.decode(text.subSequence(pos, text.length())).content().toString();
		tag.append(decoded);
		return tag.build();
	}

	public void validatePrecondition(HttpServletRequest request, CharSequence currentEntityTag) {
		EntityTag current = parse(currentEntityTag);
		if (requests.isRead(request)) {
			EntityTag condition = entityTag(request, "If-None-Match");
			// validate condition
			if (condition != null) {
				// A matching If-None-Match on a read means the client's copy is current.
				if (condition.equals(current)) {
					throw notModified(current);
				}
			}
		} else {
			EntityTag condition = entityTag(request, "If-Match");
			// validate condition
			if (condition != null) {
				// On a write, any If-Match that differs from the current tag rejects the request.
				if (!condition.equals(current)) {
					throw preconditionFailed();
				}
			}
		}
	}

	private ServletResponseException notModified(EntityTag entityTag) {
		return new NotModifiedException(entityTag);
	}

	private ServletResponseException preconditionFailed() {
		return new PreConditionFailedException();
	}
	
	/**
	 * Decodes the body as UTF-8 and joins every captured etag value in order of appearance with
	 * commas. It returns null when none are found, so the caller falls back to the full digest.
	 */
	private String getDualityViewEtags(ByteArrayOutputStream bodyBytes) {
		// 1. Decode output bytes as text
		String bodyText = bodyBytes.toString(StandardCharsets.UTF_8);
		// 2. Save all etag values to a comma-delimited String
		StringBuilder sb = new StringBuilder();
		Matcher matcher = ETAG_VALUE_REGEX.matcher(bodyText);
		while(matcher.find()) {
			if(sb.length() > 0) sb.append(",");
			sb.append(matcher.group(1));
		}
		if(sb.length() > 0) 
			return sb.toString();
		else
			return null;
	}

	private final HttpRequests requests;
	private final HttpResponses responses;
	private final IOStreams streams;
	/**
	 * The etag must be the first key of the _metadata object, and a value stops at the first
	 * double quote.
	 */
	private static Pattern ETAG_VALUE_REGEX = Pattern.compile("\"_metadata\"\\s*:\\s*[{]\\s*\"etag\"\\s*:\\s*\"([^\"]*)\"");
}
