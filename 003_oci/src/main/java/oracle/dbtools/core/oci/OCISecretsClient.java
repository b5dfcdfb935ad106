/*
 * Fetches a secret by id from the secrets service and returns its text as a TextSecret. The
 * SecretsClient is created once in the constructor. getSecret runs the request through
 * executeRequest, base64-decodes the bundle content, decodes the bytes to characters and hands
 * them to Secrets.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.secrets.SecretsClient;
import com.oracle.bmc.secrets.model.Base64SecretBundleContentDetails;
import com.oracle.bmc.secrets.model.SecretBundle;
import com.oracle.bmc.secrets.requests.GetSecretBundleRequest;
import com.oracle.bmc.secrets.responses.GetSecretBundleResponse;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Base64;

import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;

public final class OCISecretsClient extends OCIClient {

	private final SecretsClient secretsClient;

	public static final class Builder extends OCIClient.Builder<Builder, OCISecretsClient> {

		private Builder ( AuthenticationProvider profile ) {
			super( profile );
		}

		@Override
		public OCISecretsClient build () {
			return new OCISecretsClient( this );
		}

	}

	public static OCISecretsClient.Builder builder ( AuthenticationProvider profile ) {
		return new OCISecretsClient.Builder( profile );
	}

	private OCISecretsClient ( OCISecretsClient.Builder builder ) {
		super( builder );
		secretsClient = createClient( SecretsClient.builder() );
	}

	public TextSecret getSecret ( String secretId ) {

		if ( secretId == null ) {
			throw new IllegalStateException( "secretId cannot be null" );
		}

		final GetSecretBundleResponse secretResponse = executeRequest( () -> {
			return secretsClient.getSecretBundle(
					GetSecretBundleRequest.builder().secretId( secretId ).build() );
		} );

		final SecretBundle secretBundle = secretResponse.getSecretBundle();
		// The content is cast to the base64 variant, so any other content type fails with
		// ClassCastException.
		final String enc = ( ( Base64SecretBundleContentDetails ) secretBundle.getSecretBundleContent() ).getContent();
		final byte[] decoded = Base64.getDecoder().decode( enc.getBytes() );
		// Uses the JVM's default charset, so the same secret bytes can decode to different text on
		// differently configured machines.
		final CharBuffer cb = Charset.defaultCharset().decode( ByteBuffer.wrap( decoded ) );
		// Only the decoded chars are passed; the backing array can hold unused trailing chars beyond
		// the decoded text.
		final char[] chars = new char[ cb.remaining() ];
		cb.get( chars );
		// Zeroes the decoder's buffer once its characters have been copied, so that buffer no
		// longer holds the plain text.
		Arrays.fill( cb.array(), '\0' );
		final TextSecret textSecret = Secrets.instance().of( chars, true );
		cb.clear();
		return textSecret;
	}

}
