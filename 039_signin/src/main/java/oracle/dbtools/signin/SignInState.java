/*
 * An immutable snapshot of one sign in exchange, built per request by SignInFlow and read by the
 * form handlers. Besides the values shown on the form, it carries the helpers needed to answer:
 * the redirect scope, the message cookies and the session cookie authenticator. It also carries
 * the crypto cookies that signInForm uses to save the state for the form's post.
 */
package oracle.dbtools.signin;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.http.cookies.crypto.CryptoCookies;
import oracle.dbtools.http.cookies.messages.StatusMessage;
import oracle.dbtools.http.cookies.messages.StatusMessages;

/**
 * The state of one sign in exchange, as worked out by {@link SignInFlow#state(HttpServletRequest)}.
 */
class SignInState {
	private final RedirectScope redirectScope;
	private final CryptoCookies cookies;
	private final StatusMessages messages;
	private final SignInSessionAuthenticator sessions;
	/**
	 * The request this state was built from; signInForm sets its cookie against it.
	 */
	private final HttpServletRequest request;
	private final String userId;
	private final String redirect;
	/**
	 * Sent with the form and also saved in the status cookie, so that a later post can be matched
	 * against it.
	 */
	private final String csrf;
	private final StatusMessage message;
	private final String language;

	SignInState(RedirectScope redirectScope, CryptoCookies cookies, StatusMessages messages,
			SignInSessionAuthenticator sessions, HttpServletRequest request, String userId, String redirect, String csrf,
			StatusMessage message, String language) {
		this.redirectScope = redirectScope;
		this.cookies = cookies;
		this.messages = messages;
		this.sessions = sessions;
		this.request = request;
		this.userId = userId;
		this.redirect = redirect;
		this.csrf = csrf;
		this.message = message;
		this.language = language;
	}

	/**
	 * @return the message to show on the form, or null
	 */
	StatusMessage message() {
		return message;
	}

	/**
	 * @return the token the sign in form must post back
	 */
	String csrf() {
		return csrf;
	}

	/**
	 * @return the user last entered, or null
	 */
	String userId() {
		return userId;
	}

	/**
	 * @return where to go once signed in, permitted by the redirect scope
	 */
	String redirect() {
		return redirect;
	}

	/**
	 * @return the language asked for with the ords_lang parameter, or null
	 */
	String language() {
		return language;
	}

	RedirectScope redirectScope() {
		return redirectScope;
	}

	StatusMessages messages() {
		return messages;
	}

	SignInSessionAuthenticator sessions() {
		return sessions;
	}

	/**
	 * Secures the state of the sign in form being sent in the sign on status cookie: the redirect
	 * (r), the CSRF token (c) and the user (u), which the post of the form must match.
	 *
	 * @param response the response carrying the form
	 */
	void signInForm(HttpServletResponse response) {
		AssociativeArrays.Builder<String, String> state = AssociativeArrays.builder();
		state.add("r", redirect);
		state.add("c", csrf);
		// u is written only once a user has been entered: a first visit stores just r and c.
		if (userId != null) {
			state.add("u", userId);
		}
		AssociativeArray<String, String> values = state.build();
		// The state travels as a cookie, so call this before the form body is written to the
		// response.
		cookies.set(request, response, SignInFlow.SIGN_ON_STATUS, values);
	}
}
