/*
 * The 400 exception. Its constructors fix the status and default to the USER_ERROR level; one lets
 * the caller choose the log level, and a protected one takes a ready Problem.Instance.
 */
package oracle.dbtools.http.errors;

import java.util.logging.Level;

import oracle.dbtools.common.errors.Problem;
import oracle.dbtools.common.http.HttpErrorCodes;

/**
 * 400 Bad Request: the client sent a request that cannot be processed.
 */
public class BadRequestException extends ServletResponseException {
	private static final long serialVersionUID = 1L;

	/**
	 * The 400 problem; subclasses build their {@link Problem.Instance}s from it.
	 */
	protected static final Problem PROBLEM = Problem.builder(HttpErrorCodes.BAD_REQUEST, USER_ERROR).build();

	public BadRequestException(Reason... reasons) {
		super(400, USER_ERROR, reasons);
	}

	public BadRequestException(Throwable cause, Reason... reasons) {
		super(400, USER_ERROR, cause, reasons);
	}

	/**
	 * For logging a bad request at a level other than USER_ERROR.
	 */
	public BadRequestException(Level logLevel, Throwable cause, Reason... reasons) {
		super(400, logLevel, cause, reasons);
	}

	public BadRequestException(Throwable cause, Iterable<Reason> reasons) {
		super(400, USER_ERROR, cause, reasons);
	}

	protected BadRequestException(final Problem.Instance problem) {
		super(problem);
	}
}
