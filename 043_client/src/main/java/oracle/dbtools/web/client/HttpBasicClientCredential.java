package oracle.dbtools.web.client;

import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.web.client.WebRequest.Builder;

/**
 * Endpoint credential that sets Authorization header to
 * "Basic ///" where /// is base64 encoding of 'user:password' characters.
 * 
 */
public class HttpBasicClientCredential implements WebClientCredential {	
	
	private final String headerValue;
	
	/**
	 * The whole header value is built once here, so every configured request reuses the same
	 * string and base64 encoding is never repeated per request.
	 */
	public HttpBasicClientCredential(TextSecret basicCredentials) {
		this.headerValue = "Basic " + String.copyValueOf(SecretsUtil.secretToBase64(basicCredentials));
	}
	
	/**
	 * Combines the user and password into one "user:password" secret; a user of "alice" and
	 * password "pw" yields "Basic YWxpY2U6cHc=".
	 */
	public HttpBasicClientCredential(String user, TextSecret password) {
		this(basicCredentialsSecret(user, password));
	}	
	
	@Override
	public Builder configure(Builder request) {
        request.setHeader("Authorization", headerValue);
		return request;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HttpBasicClientCredential other = (HttpBasicClientCredential) obj;
		if (headerValue == null) {
			if (other.headerValue != null) {
				return false;
			}
		} else if (!headerValue.equals(other.headerValue)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((headerValue == null) ? 0 : headerValue.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The returned text masks the Authorization value, so the encoded credentials
		// do not appear wherever this string is printed or logged.
		return "HttpBasicClientCredential [headerValue=****]";
	}
	
	private static TextSecret basicCredentialsSecret(String user, TextSecret password) {
		// The colon is appended to the user before conversion, so the password is the only part
		// that stays in its original secret form.
		TextSecret userAsSecret = SecretsUtil.toTextSecret((user + ":").toCharArray() , true);
		return SecretsUtil.appendToTextSecret(userAsSecret, password);
	}
}
