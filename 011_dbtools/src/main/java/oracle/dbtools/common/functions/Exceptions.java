package oracle.dbtools.common.functions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

/**
 * Helpers for exceptions reported through wrappers.
 */
public final class Exceptions {
	private Exceptions() {
	}

	/**
	 * @return a holder of the cause of the exception once the wrappers added by asynchronous and
	 *         reflective calls are removed
	 */
	public static ExceptionHolder from(Throwable e) {
		Throwable cause = e;
		while ((cause instanceof CompletionException || cause instanceof ExecutionException
				|| cause instanceof InvocationTargetException || cause instanceof UndeclaredThrowableException)
				&& cause.getCause() != null && cause.getCause() != cause) {
			cause = cause.getCause();
		}
		return new ExceptionHolder(cause);
	}
}
