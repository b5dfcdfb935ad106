package oracle.dbtools.http.errors;

import java.util.logging.Level;

import oracle.dbtools.common.errors.Problem;

/**
 *  The Exception class that keeps the (503) SERVICE_UNAVAILABLE status and related info to output in a response.
 */
public class ServiceUnavailableException extends ServletResponseException {
	
	/**
	 * Every constructor fixes the status code at 503; only the log level, cause and reasons vary.
	 */
	private static final long serialVersionUID = 6724368372941958839L;

	/**
	 * Creates a {@link ServiceUnavailableException} with given {@link Reason}s and log level.
	 * @param logLevel the log level.
	 * @param reasons the reasons.
	 */
	public ServiceUnavailableException(final Level logLevel, final Reason... reasons) {
		super(503, logLevel, reasons);
	}

	/**
	 * Creates a {@link ServiceUnavailableException} with given {@link Reason}s, log level and an optional throwable causing the exception.
	 * @param logLevel the log level.
	 * @param cause the throwable causing the exception.
	 * @param reasons the reasons.
	 */
	public ServiceUnavailableException(final Level logLevel, final Throwable cause, final Reason... reasons) {
		super(503, logLevel, cause, reasons);
	}

	/**
	 * Creates a {@link ServiceUnavailableException} with given {@link Reason}s, log level and an optional throwable causing the exception.
	 * @param logLevel the log level.
	 * @param cause the throwable causing the exception.
	 * @param reasons the reasons.
	 */
	public ServiceUnavailableException(final Level logLevel, final Throwable cause, final Iterable<Reason> reasons) {
		super(503, logLevel, cause, reasons);
	}	
	
	/**
	 * Creates a {@link ServiceUnavailableException} with given {@link Reason}.
	 * The log level defaults to TRACE.
	 * @param reasons the reasons.
	 */
	public ServiceUnavailableException(final Reason... reasons) {
		// This constructor falls back to the TRACE log level inherited from the superclass.
		this(TRACE, reasons);
	}

	/**
	 * Creates a {@link ServiceUnavailableException} with given {@link Reason}s and a throwable causing the exception.
	 * The log level defaults to TRACE.
	 * @param cause the throwable causing the exception.
	 * @param reasons the reasons.
	 */
	public ServiceUnavailableException(final Throwable cause, final Reason... reasons) {
		this(TRACE, cause, reasons);
	}	
	
	/**
	 * Creates a {@link ServiceUnavailableException} instance from {@link Problem.Instance} problem.
	 * @param problem the problem instance.
	 */
	protected ServiceUnavailableException(final Problem.Instance problem) {
		super(problem);
	}	
	
	/**
	 * Returns an empty debug stack trace.
	 * @return an empty string.
	 */
    @Override
	public String getDebugStackTrace() {
		// Always empty, so enabled tracing never puts a stack trace into the response for this
		// error.
		return "";
	}	
}
