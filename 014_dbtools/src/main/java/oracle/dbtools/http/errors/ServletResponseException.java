/*
 * An unchecked exception that carries an HTTP status, a log level and reasons, all held in one
 * Problem.Instance that every accessor reads from. The constructors funnel into one another:
 * varargs reasons become an Iterable, then a Problem is built from the error code for the status
 * and the log level, and the cause and reasons are attached to it. The final constructor hands the
 * problem's exception to RuntimeException as the cause. When serviced, the exception only sets the
 * status on the response. downcast and upcast convert reason collections between the common and
 * http Reason types.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.errors.HasProblem;
import oracle.dbtools.common.errors.LogLevelTrait;
import oracle.dbtools.common.errors.Problem;
import oracle.dbtools.common.http.HttpErrorCodes;
import oracle.dbtools.common.http.StatusLine;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Throwables;
import oracle.dbtools.http.servlet.HasServletResponse;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;

/**
 * An unchecked exception that wraps an http status code. 
 * This exception may optionally explain the conditions of the error via one or more {@link Reason}.
 * @see HasServletResponse
 */
public class ServletResponseException extends RuntimeException implements HasServletResponse, HasReasons, HasProblem, LogLevelTrait, StatusLine{

	/**
	 * Sets the status code of the response.
	 * @see HasServletResponse#service(ServletRequest, ServletResponse)
	 */
	@Override
    public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
    	// The cast requires an HTTP response; a plain ServletResponse fails here with
    	// ClassCastException.
    	HttpServletResponse resp = (HttpServletResponse) response;
    	resp.setStatus(statusCode());
    	return false;
	}
	
    @Override
    public String getMessage() {
        // The message is rendered in the JVM default locale. When the problem has no message this
        // returns null, so the cause's text that RuntimeException would otherwise report is
        // hidden.
        if (problem != null && problem.message() != null) {
            return problem.message().toString(Locale.getDefault());
        }
        return null;
    }

    /**
     * Constructs an exception with the specific status code and reasons. 
     * @param statusCode  a valid http status code
     * @param reasons explains the reasons supporting this exception
     */
    protected ServletResponseException(int statusCode, Level logLevel, Reason... reasons) {
       // No cause is recorded for this form.
       this(statusCode, logLevel, null, Iterables.iterable(reasons));
    }

    public ServletResponseException(int statusCode, Level logLevel, Throwable cause, Reason... reasons) {
        this(statusCode, logLevel, cause, Iterables.iterable(reasons));
     }

    protected ServletResponseException(int statusCode, Level logLevel, Throwable cause, Iterable<Reason> reasons) {
        // A fresh Problem is built from the error code that HttpErrorCodes gives for the status,
        // and statusCode() later reads the status back through that error code.
        this(
        		Problem
        		.builder(HttpErrorCodes.of(statusCode), logLevel)
        		.build()
        		.instance()
        		.exception(cause)
        		.reasons(upcast(reasons))
        		.build()
        		);
     }

    protected ServletResponseException(Problem.Instance problem) {
		// The cause comes from the problem, so getCause() and problem().exception() agree.
		super(problem.exception());
		this.problem = problem;
	}

    /**
	 * @return an abstraction of the exception
	 */
    public Problem.Instance problem(){
    	return problem;
    }
    
    public Level logLevel(){
    	return problem.logLevel();
    }

	public int statusCode() {
    	
    	// Nothing stores the status separately; it is derived from the problem's error code each
    	// time.
    	return problem.problem().errorCode().statusCode();
	}

	@Override
	public Iterable<oracle.dbtools.common.errors.Reason> reasons() {
		return problem.reasons();
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getSimpleName());
		builder.append(" [statusCode=");
		builder.append(statusCode());
		builder.append(", logLevel=");
		builder.append(logLevel());
		// When a product error message exists it replaces the reasons in the text, giving for
		// example "SubclassName [statusCode=..., logLevel=..., errorCode=...]".
		ProductErrorMessage errorMessage = problem.productErrorMessage();
		if (errorMessage == null) {
			builder.append(", reasons=");
			builder.append(reasons());
		} else {
			builder.append(", errorCode=");
			builder.append(errorMessage);
		}
		builder.append("]");
		return builder.toString();
	}

	public String getDebugStackTrace() {
		return Throwables.stackTrace(this);
	}

	private static final long serialVersionUID = 8617391782908921485L;

	/**
	 * The only instance state; each accessor delegates to it.
	 */
	private final Problem.Instance problem;
	
	/**
	 * These alias the Problem levels so callers and subclasses can pick a log level through this
	 * class.
	 */
	public static final Level AUDIT = Problem.AUDIT;

	public static final Level REDIRECT = Problem.REDIRECT;

	public static final Level SERVER_ERROR = Problem.SERVER_ERROR;

	public static final Level TRACE = Problem.TRACE;

	public static final Level USER_ERROR = Problem.USER_ERROR;

	/**
	 * Reasons that are already http Reasons are kept as they are, and the others are wrapped. The
	 * result is a new list in the input order.
	 */
	protected static Iterable<oracle.dbtools.http.errors.Reason> downcast(Iterable<? extends oracle.dbtools.common.errors.Reason> items) {
		List<oracle.dbtools.http.errors.Reason> downcast = new ArrayList<oracle.dbtools.http.errors.Reason>();
		for (oracle.dbtools.common.errors.Reason reason : items) {
			if (reason instanceof oracle.dbtools.http.errors.Reason) {
				downcast.add((oracle.dbtools.http.errors.Reason) reason);
			} else {
				downcast.add(oracle.dbtools.http.errors.Reason.wrap(reason));
			}
		}
		return downcast;
	}
	
	protected static Iterable<oracle.dbtools.common.errors.Reason> upcast(Iterable<? extends oracle.dbtools.common.errors.Reason> items) {
		// The unchecked cast returns the same iterable object, with no copy and no per-element
		// check.
		@SuppressWarnings("unchecked")
		Iterable<oracle.dbtools.common.errors.Reason> forced = (Iterable<oracle.dbtools.common.errors.Reason>) items;
		return forced;
	}
}
