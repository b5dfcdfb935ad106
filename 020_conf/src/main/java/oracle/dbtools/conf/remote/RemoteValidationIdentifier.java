package oracle.dbtools.conf.remote;

import java.util.Map;

import oracle.dbtools.common.ecid.ECID;

/**
 * Identifies the tenant a request is validated for by a remote configuration service: the
 * parameters of the validation link, and the ECID of the request being validated.
 */
public interface RemoteValidationIdentifier {

	/**
	 * @return the validation parameters, by name; the identity of the tenant
	 */
	Map<String, String> getKey();

	/**
	 * @return the ECID of the request being validated
	 */
	ECID getECID();
}
