/*
 * Signs users in through GitHub and builds the same user JSON shape as the other providers, with
 * iss set to github. AuthCodeFlow trades an authorization code for an access token, while
 * TokenExchange checks a client-held token against the application token endpoint using the app's
 * client id and secret. Both then call the shared profile fetch, which makes two requests with the
 * token: one for the primary email and one for the display name. Each request builds its own
 * HttpClient.
 */
package oracle.dbtools.onprem;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import oracle.dbtools.baas.crypto.BAASSecretHandler;
import oracle.dbtools.common.validation.IllegalArgumentChecker;
import oracle.dbtools.plugin.api.logging.Log;

class GithubAuthProvider extends BAASAuthProvider {
  private static final String TOKEN_ENDPOINT = "https://github.com/login/oauth/access_token";
  private static final String EMAIL_ENDPOINT = "https://api.github.com/user/emails";
  private static final String USERINFO_ENDPOINT = "https://api.github.com/user";
  private static final String CHECK_TOKEN_ENDPOINT = "https://api.github.com/applications/%s/token";

  GithubAuthProvider(OAuthCredentials credentials, AuthProtocol protocol) {
    super(credentials, protocol);
  }

  /**
   * The email is fetched first; an IllegalArgumentException from that lookup becomes 404, and any
   * other failure from either request becomes 500 with the underlying message.
   */
  private static JsonObject getUserObjectFromServer(String token, Protocol protocol) throws AuthProtocolException {
    String email, name;
    try {
      email = getUserEmail(token);
      name = getUserInfo(token);
    }
    catch (IllegalArgumentException e) {
      throw new AuthProtocolException(404, "User email not found", protocol);
    }
    catch (Exception e) {
      throw new AuthProtocolException(500, e.getMessage(), protocol);
    }

    String[] parts = name.split(" ");
    String firstName, lastName;

    // Exactly two words fill both names, while one word or three or more keep only the first word
    // with '-' as the last name, e.g. 'Alpha Beta Gamma' gives Alpha and '-'. The default name '-
    // -' gives '-' and '-'.
    if (parts.length == 2) {
      firstName = parts[0];
      lastName = parts[1];
    }
    else {
      firstName = parts[0];
      lastName = "-";
    }

    return Json.createObjectBuilder()
            .add("first_name", firstName)
            .add("last_name", lastName)
            .add("email", email)
            .add("password", generatePassword())
            .add("iss", "github")
            .build();
  }

  /**
   * Returns the profile's name, or '- -' when the name is absent or not a string.
   */
  private static String getUserInfo(String token) throws Exception {
    URI uri = URI.create(USERINFO_ENDPOINT);
    HttpClient httpClient = HttpClient.newHttpClient();
    HttpRequest request = HttpRequest.newBuilder()
            .uri(uri)
            .header("Authorization", "Bearer " + token)
            .GET()
            .build();
    HttpResponse<InputStream> response = httpClient
            .send(request, HttpResponse.BodyHandlers.ofInputStream());
    try (JsonReader reader = Json.createReader(response.body())) {
      JsonObject jsonObject = reader.readObject();

      return jsonObject.getString("name", "- -");
    }
  }

  /**
   * Reads the email list and keeps the first entry marked primary; a reply that is not a JSON
   * array fails in readArray, and a list with no primary entry leaves the value null for the check
   * below.
   */
  private static String getUserEmail(String token) throws Exception {
    URI uri = URI.create(EMAIL_ENDPOINT);
    HttpClient httpClient = HttpClient.newHttpClient();
    HttpRequest request = HttpRequest.newBuilder()
            .uri(uri)
            .header("Accept", "application/vnd.github+json")
            .header("Authorization", "Bearer " + token)
            .GET()
            .build();
    HttpResponse<InputStream> response = httpClient
            .send(request, HttpResponse.BodyHandlers.ofInputStream());
    try (JsonReader reader = Json.createReader(response.body())) {
      JsonArray jsonArray = reader.readArray();

      String primaryEmail = null;
      for (JsonObject jsonObject : jsonArray.getValuesAs(JsonObject.class)) {
        boolean isPrimary = jsonObject.getBoolean("primary", false);
        if (isPrimary) {
          primaryEmail = jsonObject.getString("email");
          break;
        }
      }

      // A null or empty primary email is rejected here; the caller maps IllegalArgumentException
      // to status 404.
      IllegalArgumentChecker.ifNullOrEmptyThrowIAE(primaryEmail);
      return primaryEmail;
    }
  }

  /**
   * Authorization-code strategy; unlike the Facebook flow, it sends no redirect URI.
   */
  static class AuthCodeFlow implements AuthProtocol {
    private final String authCode;
    private final Protocol protocol;
    private final Log log;

    AuthCodeFlow(String authCode, Log log) {
      this.authCode = authCode;
      this.protocol = Protocol.AUTH_CODE_FLOW;
      this.log = log;
    }

    @Override
    public JsonObject getUserDetails(BAASSecretHandler secrets) throws AuthProtocolException {
      OAuthCredentials credentials = (OAuthCredentials) secrets;

      // Exchange the auth code for an access token
      JsonObject jsonResponse = exchangeAuthCode(credentials);
      // Assumes the token reply holds an access_token string; without one, getString throws before
      // the profile requests are made.
      String accessToken = jsonResponse.getString("access_token");
      return getUserObjectFromServer(accessToken, this.protocol);
    }

    private JsonObject exchangeAuthCode(OAuthCredentials secrets) throws AuthProtocolException {
      HttpClient httpClient = HttpClient.newHttpClient();
      Map<String, String> reqBody = Map.of(
              "client_id", secrets.getClientId(),
              "client_secret", secrets.getClientSecret(),
              "code", this.authCode
      );
      StringBuilder queryString = new StringBuilder();
      for (Map.Entry<String, String> entry : reqBody.entrySet()) {
        if (queryString.length() > 0) queryString.append("&");
        queryString.append(entry.getKey())
                .append("=")
                .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
      }

      // Parameters go in the query string of a POST with no body, and the Accept header asks for
      // JSON so that readObject below can parse the reply.
      HttpRequest request = HttpRequest
              .newBuilder()
              .uri(URI.create(TOKEN_ENDPOINT + "?" + queryString.toString()))
              .header("Accept", "application/json")
              .POST(HttpRequest.BodyPublishers.noBody())
              .build();

      try {
        HttpResponse<InputStream> response = httpClient
                .send(request, HttpResponse.BodyHandlers.ofInputStream());
        int statusCode = response.statusCode();
        // The non-2xx body is logged before the exception is raised; the catch below then reports
        // it with status 502, the same as a network failure.
        if (statusCode < 200 || statusCode >= 300) {
          log.warning("Error exchanging code: %s".formatted(new String(response.body().readAllBytes())));
          throw new AuthProtocolException(statusCode, "Invalid Exchange Request", this.protocol);
        }

        return Json.createReader(response.body()).readObject();
      }
      catch (Exception e) {
        log.warning(e.getMessage());
        throw new AuthProtocolException(502, "Error contacting Github Servers", this.protocol);
      }
    }
  }

  /**
   * Strategy for a token the client already holds; the token is checked against this app before
   * the profile is read.
   */
  static class TokenExchange implements AuthProtocol {
    private final String token;
    private final Protocol protocol;
    private final Log log;

    TokenExchange(String token, Log log) {
      this.token = token;
      this.protocol = Protocol.TOKEN_EXCHANGE;
      this.log = log;
    }

    @Override
    public JsonObject getUserDetails(BAASSecretHandler secrets) throws AuthProtocolException {
      verifyToken((OAuthCredentials) secrets);
      return getUserObjectFromServer(this.token, this.protocol);
    }

    private void verifyToken(OAuthCredentials credentials) throws AuthProtocolException {
      // The Basic credentials are base64 of clientId:clientSecret, and the client id is also
      // placed URL-encoded in the path, so id abc gives /applications/abc/token.
      String basic = Base64.getEncoder().encodeToString(
              (credentials.getClientId() + ":" + credentials.getClientSecret()).getBytes(StandardCharsets.UTF_8));
      // The token being checked travels in the JSON body as the access_token field.
      String body = Json.createObjectBuilder().add("access_token", this.token).build().toString();
      HttpRequest request = HttpRequest
              .newBuilder()
              .uri(URI.create(CHECK_TOKEN_ENDPOINT.formatted(
                      URLEncoder.encode(credentials.getClientId(), StandardCharsets.UTF_8))))
              .header("Accept", "application/vnd.github+json")
              .header("Content-Type", "application/json")
              .header("Authorization", "Basic " + basic)
              .POST(HttpRequest.BodyPublishers.ofString(body))
              .build();

      int statusCode;
      try {
        HttpResponse<InputStream> response = HttpClient.newHttpClient()
                .send(request, HttpResponse.BodyHandlers.ofInputStream());
        statusCode = response.statusCode();
        // Only logged here; the status is judged after the try, so the 401 is not caught and
        // replaced by the 502 used for network errors.
        if (statusCode < 200 || statusCode >= 300) {
          log.warning("Error checking token: %s".formatted(new String(response.body().readAllBytes())));
        }
      }
      catch (Exception e) {
        log.warning(e.getMessage());
        throw new AuthProtocolException(502, "Error contacting Github Servers", this.protocol);
      }

      // Any non-2xx answer rejects the token with 401, whatever status the server returned.
      if (statusCode < 200 || statusCode >= 300) {
        throw new AuthProtocolException(401, "Invalid access token", this.protocol);
      }
    }
  }
}
