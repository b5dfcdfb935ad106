/*
 * Carries the entity tag of an unchanged resource and, when served, lets the base class answer
 * before echoing that tag in the ETag header. The tag is kept as a CharSequence and turned into a
 * String only when it is written.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;

/**
 * 304 Not Modified: the entity tag in If-None-Match matches the resource, which is answered with
 * the tag and no body.
 */
public class NotModifiedException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	private final CharSequence entityTag;

	public NotModifiedException(CharSequence entityTag) {
		super(304, REDIRECT);
		this.entityTag = entityTag;
	}

	public CharSequence entityTag() {
		return entityTag;
	}

	@Override
	public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
		super.service(request, response);
		// The constructor accepts a null tag; in that case no ETag header is sent.
		if (entityTag != null) {
			((HttpServletResponse) response).setHeader(HttpHeader.ETAG.text(), entityTag.toString());
		}
		return false;
	}
}
