/*
 * Unchecked wrapper around an SDK BmcException that exposes its HTTP status code, service code and
 * unmodified message. The cause must not be null, and every accessor reads it back from getCause.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.model.BmcException;

import java.util.Objects;

public class OCIRequestException extends RuntimeException {

	private OCIRequestException ( BmcException cause ) {
		super( cause );
	}

	public static OCIRequestException of ( BmcException cause ) {
		Objects.requireNonNull( cause );

		return new OCIRequestException( cause );
	}

	public int getStatusCode () {
		return getBmcException().getStatusCode();
	}

	private BmcException getBmcException () {
		return ( BmcException ) getCause();
	}

	public String getServiceCode () {
		return getBmcException().getServiceCode();
	}

	@Override
	public String getLocalizedMessage () {
		// Without this override the message would be the cause's toString, since
		// Throwable(Throwable) derives the message that way.
		return getBmcException().getUnmodifiedMessage();
	}

}
