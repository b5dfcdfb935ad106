/*
 * Finds the ECID of a request. An id already stored on the request wins, then one the caller sent
 * in a header, then a new random one.
 */
package oracle.dbtools.http.ecid;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * The execution context id (ECID) that ties together everything done for one request.
 */
@Provides
public class ECIDs {

	/**
	 * The request attribute holding the ECID of the request.
	 */
	public static final String ECID_ATTRIBUTE = "oracle.dbtools.http.ecid";

	/**
	 * The request header through which a caller passes its own ECID.
	 */
	public static final String ECID_HEADER = "ECID-Context";

	/**
	 * The ECID the caller sent with the request, if any.
	 */
	public Optional<ECID> external(HttpServletRequest request) {
		String value = request.getHeader(ECID_HEADER);
		// A blank or whitespace-only header counts as absent, and the value is trimmed before it
		// is parsed.
		if (value == null || value.trim().isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(ECID.from(value.trim()));
	}

	/**
	 * The ECID the request is served under, or a new random one if it has none yet.
	 */
	public ECID ecid(HttpServletRequest request) {
		Object ecid = request.getAttribute(ECID_ATTRIBUTE);
		// Nothing is stored on the request here, so when there is neither an attribute nor a
		// header, each call returns a different random ECID.
		return ecid instanceof ECID ? (ECID) ecid : external(request).orElseGet(ECID::random);
	}
}
