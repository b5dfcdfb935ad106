/*
 * Wraps an unexpected failure of a hook as a 500 error whose reason, keyed "hook", names the hook
 * that failed.
 */
package oracle.dbtools.http.dispatch.hooks;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;

/**
 * A dispatch hook failed unexpectedly (500).
 */
public class DispatchHookException extends InternalServerException {
	private static final long serialVersionUID = 1L;

	public DispatchHookException(DispatchHook hook, Throwable cause) {
		// String.valueOf means a null hook gives the text "null" instead of throwing; for a
		// DispatchHookBase subclass the text is the class's simple name.
		super(cause, Reason.reason("hook", new TranslatableMessage(HttpMessages.class, HttpMessages.DispatcherHookException, "", String.valueOf(hook))));
	}
}
