/*
 * Signs users in through Facebook and maps their profile to a user JSON object with first_name,
 * last_name, email, a generated password and iss set to facebook. AuthCodeFlow trades an
 * authorization code for an access token, while TokenExchange first checks a token the client
 * already holds against the debug endpoint. Both then call the shared profile fetch with the token
 * and their protocol tag, which is carried on any AuthProtocolException. Each HTTP call builds its
 * own HttpClient.
 */
package oracle.dbtools.onprem;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import oracle.dbtools.baas.crypto.BAASSecretHandler;
import oracle.dbtools.plugin.api.logging.Log;

class FacebookAuthProvider extends BAASAuthProvider {
  private static final String TOKEN_ENDPOINT = "https://graph.facebook.com/v23.0/oauth/access_token";
  private static final String USERINFO_ENDPOINT = "https://graph.facebook.com/me?fields=id,name,email";
  private static final String DEBUG_TOKEN_ENDPOINT = "https://graph.facebook.com/debug_token";

  FacebookAuthProvider(OAuthCredentials credentials, AuthProtocol protocol) {
    super(credentials, protocol);
  }

  /**
   * Requests id, name and email with the token as a Bearer header; a failed request gives status
   * 502, and any failure while reading the reply gives 500.
   */
  private static JsonObject getUserObjectFromServer(String accessToken, Protocol protocol) throws AuthProtocolException {
    URI uri = URI.create(USERINFO_ENDPOINT);
    HttpClient httpClient = HttpClient.newHttpClient();
    HttpRequest request = HttpRequest.newBuilder()
            .uri(uri)
            .header("Authorization", "Bearer " + accessToken)
            .GET()
            .build();
    InputStream inputStream;
    try {
      HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());
      inputStream = response.body();
    }
    catch (Exception e) {
      throw new AuthProtocolException(502, "Error fetching user details", protocol);
    }

    try (JsonReader reader = Json.createReader(inputStream)) {
      JsonObject jsonObject = reader.readObject();
      // The name is split on single spaces before the email check runs; a missing name makes
      // getString throw, which the catch below reports as 500.
      String[] parts = jsonObject.getString("name").split(" ");

      if (!jsonObject.containsKey("email")) throw new AuthProtocolException(404, "User email not found", protocol);
      String email = jsonObject.getString("email");

      String firstName, lastName;
      // Only an exact two-word name fills both fields: 'Alpha Beta' gives Alpha and Beta, while
      // 'Alpha' or 'Alpha Beta Gamma' keep only the first word and use '.' as the last name.
      if (parts.length == 2) {
        firstName = parts[0];
        lastName = parts[1];
      }
      else {
        firstName = parts[0];
        lastName = ".";
      }

      return Json.createObjectBuilder()
              .add("first_name", firstName)
              .add("last_name", lastName)
              .add("email", email)
              .add("password", generatePassword())
              .add("iss", "facebook")
              .build();
    }
    catch (Exception e) {
      throw new AuthProtocolException(500, e.getMessage(), protocol);
    }
  }

  /**
   * Authorization-code strategy; the redirect URI is sent with the code in the exchange request.
   */
  static class AuthCodeFlow implements AuthProtocol {
    private final String authCode;
    private final String redirectUri;
    private final Protocol protocol;
    private final Log log;

    AuthCodeFlow(String authCode, String redirectUri, Log log) {
      this.authCode = authCode;
      this.redirectUri = redirectUri;
      this.protocol = Protocol.AUTH_CODE_FLOW;
      this.log = log;
    }

    @Override
    public JsonObject getUserDetails(BAASSecretHandler secrets) throws AuthProtocolException {
      OAuthCredentials credentials = (OAuthCredentials) secrets;

      // Exchange the auth code for an access token
      JsonObject jsonResponse = exchangeAuthCode(credentials);
      // Assumes the token reply holds an access_token string; without one, getString throws before
      // any profile request is made.
      String accessToken = jsonResponse.getString("access_token");

      return getUserObjectFromServer(accessToken, this.protocol);
    }

    private JsonObject exchangeAuthCode(OAuthCredentials secrets) throws AuthProtocolException {
      HttpClient httpClient = HttpClient.newHttpClient();
      // Client id, secret, code and redirect URI travel as URL-encoded query parameters on a GET;
      // Map.of gives no fixed order, so their order in the URL may vary.
      Map<String, String> reqBody = Map.of(
              "client_id", secrets.getClientId(),
              "client_secret", secrets.getClientSecret(),
              "code", this.authCode,
              "redirect_uri", redirectUri);
      StringBuilder queryString = new StringBuilder();
      for (Map.Entry<String, String> entry : reqBody.entrySet()) {
        if (queryString.length() > 0) queryString.append("&");
        queryString.append(entry.getKey())
                .append("=")
                .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
      }

      HttpRequest request = HttpRequest
              .newBuilder()
              .uri(URI.create(TOKEN_ENDPOINT + "?" + queryString.toString()))
              .GET()
              .build();

      try {
        HttpResponse<InputStream> response = httpClient
                .send(request, HttpResponse.BodyHandlers.ofInputStream());
        int statusCode = response.statusCode();
        // The non-2xx body is logged before the exception is raised; the catch below then reports
        // it with status 502, the same as a network error.
        if (statusCode < 200 || statusCode >= 300) {
          log.warning("Error exchanging code: %s".formatted(new String(response.body().readAllBytes())));
          throw new AuthProtocolException(statusCode, "Invalid Exchange Request", this.protocol);
        }

        return Json.createReader(response.body()).readObject();
      }
      catch (Exception e) {
        log.warning(e.getMessage());
        throw new AuthProtocolException(502, "Error contacting Facebook Servers", this.protocol);
      }
    }
  }

  /**
   * Strategy for a token the client already holds: the token is verified as issued to this app
   * before it is used to read the profile.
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
      // App access token in the form clientId|clientSecret, sent as access_token while the user's
      // token goes as input_token; both are URL-encoded, so the '|' becomes %7C.
      String appToken = credentials.getClientId() + "|" + credentials.getClientSecret();
      String query = "input_token=" + URLEncoder.encode(this.token, StandardCharsets.UTF_8)
              + "&access_token=" + URLEncoder.encode(appToken, StandardCharsets.UTF_8);
      HttpRequest request = HttpRequest
              .newBuilder()
              .uri(URI.create(DEBUG_TOKEN_ENDPOINT + "?" + query))
              .GET()
              .build();

      JsonObject data;
      try {
        HttpResponse<InputStream> response = HttpClient.newHttpClient()
                .send(request, HttpResponse.BodyHandlers.ofInputStream());
        int statusCode = response.statusCode();
        if (statusCode < 200 || statusCode >= 300) {
          log.warning("Error inspecting token: %s".formatted(new String(response.body().readAllBytes())));
          throw new AuthProtocolException(401, "Invalid access token", this.protocol);
        }
        try (JsonReader reader = Json.createReader(response.body())) {
          data = reader.readObject().getJsonObject("data");
        }
      }
      catch (AuthProtocolException e) {
        throw e;
      }
      catch (Exception e) {
        log.warning(e.getMessage());
        throw new AuthProtocolException(502, "Error contacting Facebook Servers", this.protocol);
      }

      // The data object must exist, report is_valid true and name this app's client id; a valid
      // token issued to another app still fails on app_id.
      if (data == null
              || !data.getBoolean("is_valid", false)
              || !credentials.getClientId().equals(data.getString("app_id", null))) {
        throw new AuthProtocolException(401, "Invalid access token", this.protocol);
      }
    }
  }
}
