package oracle.dbtools.signin;

import jakarta.inject.Inject;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.common.util.QueryString;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.cookies.crypto.CryptoCookies;
import oracle.dbtools.http.cookies.messages.StatusMessage;
import oracle.dbtools.http.cookies.messages.StatusMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Sign-in exchange flow state and routines.
 */
@Provides
class SignInFlow {
  private final CryptoCookies cookies;

  private final StatusMessages messages;
  private final RedirectScope redirectScope;
  private final SignInSessionAuthenticator sessions;

  private final SecureEntropy secureEntropy;

  /**
   * Cookie keys to track sign in request parameters and messaging.
   */
  static final String SIGN_ON_MSG = "__sign_on_msg__";
  static final String SIGN_ON_STATUS = "__sign_on_status__";

  private static final String DEFAULT_REDIRECT_PATH = "sign-in/success";

  @Inject
  SignInFlow(final StatusMessages messages, final CryptoCookies cookies,
      final SignInSessionAuthenticator sessions, final SecureConfiguration conf,
      final SecureEntropy secureEntropy) {
    this.messages = messages;
    this.cookies = cookies;
    this.sessions = sessions;
    this.redirectScope = RedirectScope.redirectScope(conf);
    this.secureEntropy = secureEntropy;
  }

  /**
   * The rules are: POST requires the state cookie. On GET the query "r" replaces any cookie
   * redirect, and a fresh CSRF token is minted. On POST "csrf_token" must equal the cookie's "c",
   * and "j_username" replaces the cookie's "u".
   */
  SignInState state(final HttpServletRequest request) {
    StatusMessage message = null;

    MultiAssociativeArray<String, String> state = cookies.get(request, SIGN_ON_STATUS);
    HttpMethod method = HttpMethod.method(request);

    // A POST without the state cookie is rejected before any other parameter is read.
    if (HttpMethod.POST == method && state == null) {
      throw new BadRequestException(
          Reason.reason(SIGN_ON_STATUS, new TranslatableMessage(SignInMessages.class,
              "MISSING_STATE_COOKIE",
              "The request was rejected because the sign on status cookie was not present")));
    }

    String redirect = null;
    String language = request.getParameter("ords_lang");

    if (state != null) {
      // take the redirect from the secured state cookie
      redirect = state.get("r");
    }

    if (HttpMethod.GET == method) {
      // permit redirect to be supplied via query parameter
      redirect = request.getParameter("r");
      message = messages.message(request, SIGN_ON_MSG);
    }

    // Null means the redirect lies outside the configured scope, which makes it a bad request.
    redirect = validateRedirect(request, redirect);
    if (redirect == null) {
      throw new BadRequestException(
          Reason.reason(SIGN_ON_STATUS, new TranslatableMessage(SignInMessages.class,
              "INVALID_REDIRECT",
              "The request was rejected because the supplied redirect location is not permitted")));
    }

    String csrf = null;
    if (state != null) {
      // cookie has secured state
      csrf = state.get("c");
    }

    if (HttpMethod.POST == method) {
      // check for a valid csrf request parameter
      final String actualCsrf = request.getParameter("csrf_token");
      // A null csrf also covers a cookie that carries no "c" entry.
      if (csrf == null || !csrf.equals(actualCsrf)) {
        throw new BadRequestException(
            Reason.reason(SIGN_ON_STATUS, new TranslatableMessage(SignInMessages.class,
                "INVALID_CSRF_TOKEN",
                "The request was rejected because of an invalid CSRF token")));
      }
    } else {
      // new sign in secured state
      csrf = secureEntropy.randomIdentifier();
    }

    String userId = null;

    if (state != null) {
      // pop user id from secured state
      userId = state.get("u");
    }

    if (HttpMethod.POST == method) {
      // a POST request supplies the user id
      userId = request.getParameter("j_username");
    }

    return new SignInState(redirectScope, cookies, messages, sessions, request, userId, redirect,
        csrf, message, language);
  }

  String validateRedirect(final HttpServletRequest request, String path) {
    if (path == null) {
      // The default is relative, so it resolves under the context path.
      path = DEFAULT_REDIRECT_PATH;
    }

    // This runs before the scope check, so the check applies to the path that will actually be
    // used.
    path = removeForceAuth(path);
    return redirectScope.redirectPath(request, path);
  }

  /**
   * Remove the _auth_ forced sign in parameter from the redirect if present. No attempt is made
   * to add a forced sign in value.
   *
   * @param path redirect path
   * @return modified redirect path
   */
  private static String removeForceAuth(String path) {
    QueryString qs = QueryString.parse(path);
    if (qs.get("_auth_") != null) {
      qs = qs.remove("_auth_");
      return qs.toString();
    }
    return path;
  }
}
