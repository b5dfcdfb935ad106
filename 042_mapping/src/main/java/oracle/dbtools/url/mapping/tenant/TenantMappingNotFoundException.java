/*
 * A 404 whose url reason is the not-found message built from the unmatched id, with or without a
 * cause. The id is kept for callers through id().
 */
package oracle.dbtools.url.mapping.tenant;

import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.url.mapping.URLMappingMessages;

/**
 * No mapping serves the request's tenant or path (404).
 */
public class TenantMappingNotFoundException extends NotFoundException {
	private static final long serialVersionUID = 1L;

	private final String id;

	public TenantMappingNotFoundException(String id) {
		super(Reason.reason("url", URLMappingMessages.from(URLMappingMessages.URL_MAPPING_NOT_FOUND, id)));
		this.id = id;
	}

	/**
	 * Same reason as the other constructor, with the failure that led to it kept as the cause.
	 */
	public TenantMappingNotFoundException(String id, Throwable cause) {
		super(cause, Reason.reason("url", URLMappingMessages.from(URLMappingMessages.URL_MAPPING_NOT_FOUND, id)));
		this.id = id;
	}

	public String id() {
		return id;
	}
}
