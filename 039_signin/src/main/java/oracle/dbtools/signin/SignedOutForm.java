/*
 * Handles a GET on the sign out path in three steps. The sign in session is ended through the
 * session cookie authenticator, an info message cookie is set, and a 303 sends the browser to the
 * sign in form, which then shows that message. The redirect scope is read from the configuration
 * once, when the servlet is built.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.cookies.messages.StatusMessage;
import oracle.dbtools.http.cookies.messages.StatusMessages;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;

/**
 * Signs the user out: the session cookie is cleared, and the sign in form is shown again with a
 * message that the user is signed out.
 */
@Provides({})
@Dispatches(@PathTemplate("/sign-out/"))
public class SignedOutForm extends HttpServlet {

	private final SignInSessionAuthenticator sessions;
	private final StatusMessages messages;
	private final RedirectScope redirectScope;

	@Inject
	SignedOutForm(SignInSessionAuthenticator sessions, StatusMessages messages, SecureConfiguration conf) {
		this.sessions = sessions;
		this.messages = messages;
		this.redirectScope = RedirectScope.redirectScope(conf);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The cookie changes come before the redirect, so they travel with the 303 response.
		sessions.sessionTerminated(req, resp);
		messages.set(req, resp, SignInFlow.SIGN_ON_MSG,
				StatusMessage.info(new TranslatableMessage(SignInMessages.class, "SIGNED_OUT", "You are signed out")));
		// The target is given relative, as SignInCheck does when it sends a failed sign in back to
		// the form.
		redirectScope.redirect(req, resp, HttpServletResponse.SC_SEE_OTHER, "sign-in/");
	}

	private static final long serialVersionUID = 1L;
}
