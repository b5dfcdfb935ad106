/*
 * Checks a posted sign in form against the request's authenticators and answers with a 303 either
 * way. The sign in state from SignInFlow supplies the user name, the redirect target, the cookie
 * helpers and the redirect scope. On success a new session is handed to the session cookie
 * authenticator and the form's message cookie is cleared. On failure an error message cookie is
 * set and the browser goes back to the form with the same redirect.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.AuthenticationResult;
import oracle.dbtools.auth.Authenticators;
import oracle.dbtools.auth.HttpServletRequestCallback;
import oracle.dbtools.auth.RoleBasedPrincipals;
import oracle.dbtools.auth.sessions.Sessions;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.cookies.messages.StatusMessage;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Handles the post of the sign in form (j_security_check): the user and password are checked by the authenticators
 * the request has, such as the users of the credentials file, which come before the session cookie. Signed in, the user gets a session
 * cookie and goes on to the redirect of the form; else back to the form, which tells why.
 */
@Provides({})
@Dispatches(@PathTemplate("/sign-in/j_security_check"))
public class SignInCheck extends HttpServlet {

	private final SignInFlow flow;
	private final Authenticators authenticators;
	private final RoleBasedPrincipals principals;
	private final Sessions sessions;
	private final Log log;

	@Inject
	SignInCheck(SignInFlow flow, Authenticators authenticators, RoleBasedPrincipals principals, Sessions sessions, Log log) {
		this.flow = flow;
		this.authenticators = authenticators;
		this.principals = principals;
		this.sessions = sessions;
		this.log = log;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The user name used below comes from this state, not from reading the j_username
		// parameter here.
		SignInState state = flow.state(req);
		// A missing j_password leaves the password null, and the password callback then receives
		// null.
		char[] password = req.getParameter("j_password") == null ? null : req.getParameter("j_password").toCharArray();
		// Answers each callback an authenticator asks for: the name from the state, the posted
		// password, or the request itself. Any other callback type is left unanswered.
		CallbackHandler credentials = (Callback[] callbacks) -> {
			for (Callback callback : callbacks) {
				if (callback instanceof NameCallback) {
					((NameCallback) callback).setName(state.userId());
				} else if (callback instanceof PasswordCallback) {
					((PasswordCallback) callback).setPassword(password);
				} else if (callback instanceof HttpServletRequestCallback) {
					((HttpServletRequestCallback) callback).setRequest(req);
				}
			}
		};
		// Without a user the authenticators are never called, and the unknown result decides the
		// branch below.
		AuthenticationResult result = state.userId() == null ? AuthenticationResult.unknown()
				: authenticators.authenticate(credentials, req);
		if (result.isValid()) {
			log.fine("Signed in: " + state.userId());
			// The session is made from the result's principal and set as a cookie before the
			// redirect, so the cookie goes out with the 303.
			state.sessions().sessionCreated(req, resp, sessions.create(principals.principal(result)));
			state.messages().clear(req, resp, SignInFlow.SIGN_ON_MSG);
			// A 303 makes the browser fetch the target with GET, so reloading that page does not
			// post the password again.
			state.redirectScope().redirect(req, resp, HttpServletResponse.SC_SEE_OTHER, state.redirect());
		} else {
			state.messages().set(req, resp, SignInFlow.SIGN_ON_MSG, StatusMessage.error(new TranslatableMessage(SignInMessages.class,
					"INVALID_CREDENTIALS", "The user name or password is not valid")));
			// The redirect is URL-encoded so it stays a single r value: "_sdw/?a=1&b=2" becomes
			// "_sdw%2F%3Fa%3D1%26b%3D2".
			state.redirectScope().redirect(req, resp, HttpServletResponse.SC_SEE_OTHER,
					"sign-in/?r=" + URLEncoder.encode(state.redirect(), StandardCharsets.UTF_8));
		}
	}

	private static final long serialVersionUID = 1L;
}
