/*
 * Fetches data about one autonomous database through an SDK DatabaseClient that the constructor
 * creates once via createClient and that both public calls reuse. getWallet asks the service to
 * generate a wallet zip, protected by a freshly generated random password, and reads the returned
 * stream into an OracleWalletArchive. getPrivateEndpointIp reads a single field from the
 * database's details. Each service call is passed as a lambda to the inherited executeRequest.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.database.DatabaseClient;
import com.oracle.bmc.database.model.GenerateAutonomousDatabaseWalletDetails;
import com.oracle.bmc.database.requests.GenerateAutonomousDatabaseWalletRequest;
import com.oracle.bmc.database.requests.GetAutonomousDatabaseRequest;
import com.oracle.bmc.database.responses.GenerateAutonomousDatabaseWalletResponse;
import com.oracle.bmc.database.responses.GetAutonomousDatabaseResponse;
import com.oracle.bmc.http.client.Options;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;

import oracle.dbtools.core.jdbc.wallet.OracleWalletArchive;

public class OCIDatabaseServiceClient extends OCIClient {

	private final DatabaseClient databaseClient;

	public static final class Builder extends OCIClient.Builder<Builder, OCIDatabaseServiceClient> {

		private Builder ( AuthenticationProvider profile ) {
			super( profile );
		}

		@Override
		public OCIDatabaseServiceClient build () {
			return new OCIDatabaseServiceClient( this );
		}
	}

	public static OCIDatabaseServiceClient.Builder builder ( AuthenticationProvider profile ) {
		return new OCIDatabaseServiceClient.Builder( profile );
	}

	private OCIDatabaseServiceClient ( OCIDatabaseServiceClient.Builder builder ) {
		super( builder );
		databaseClient = createClient( DatabaseClient.builder() );
	}

	/**
	 * Return the wallet zip file as an {@link OracleWalletArchive binary} instance
	 * 
	 * @param autonomousDatabaseId
	 * @return the wallet
	 */
	public OracleWalletArchive getWallet ( String autonomousDatabaseId ) {
		// Keeps the SDK from closing the response stream by itself, so the zip bytes can still be
		// read after generateAutonomousDatabaseWallet returns. The setting is static, and the
		// try-with-resources below is what closes the stream.
		Options.shouldAutoCloseResponseInputStream( false );

		final GenerateAutonomousDatabaseWalletResponse walletResponse = executeRequest( () -> {
			return databaseClient.generateAutonomousDatabaseWallet(
					GenerateAutonomousDatabaseWalletRequest.builder().autonomousDatabaseId( autonomousDatabaseId )
							.generateAutonomousDatabaseWalletDetails(
									GenerateAutonomousDatabaseWalletDetails.builder().password( generatePassword() ).build() )
							.build() );
		} );

		try ( InputStream is = walletResponse.getInputStream() ) {
			final OracleWalletArchive.Builder walletBuilder = OracleWalletArchive.builder( is );
			return walletBuilder.build();
		} catch ( IOException ex ) {
			// An IOException while reading or closing the stream is rethrown unchecked as
			// OCIClientException.
			throw OCIClientException.of( ex );
		}
	}

	public String getPrivateEndpointIp ( String autonomousDatabaseId ) {
		final GetAutonomousDatabaseRequest autonomousDatabaseRequest = GetAutonomousDatabaseRequest.builder()
				.autonomousDatabaseId( autonomousDatabaseId ).build();

		GetAutonomousDatabaseResponse autonomousDatabaseResponse = executeRequest( () -> databaseClient
				.getAutonomousDatabase( autonomousDatabaseRequest ) );
		return autonomousDatabaseResponse.getAutonomousDatabase().getPrivateEndpointIp();
	}

	/*
	 * Generates a random password for the wallet download
	 */
	private static String generatePassword () {

		// The password has 26 characters: four special characters, two digits, eight upper-case
		// letters and twelve lower-case letters. One lower-case letter is fixed in front, and the
		// other 25 are shuffled with the same SecureRandom.
		Random random = new SecureRandom();
		List<Character> chars = new ArrayList<>();

		// Add the 2 special chars.
		for ( int i = 0; i < 2; i++ ) {
			// The loop runs twice and adds both symbols on each pass, so the list gets four
			// special characters in all.
			chars.add( '@' );
			chars.add( '#' );
		}

		// Add 2 digits.
		final IntStream ints = random.ints( 2, 48, 57 );
		ints.forEach( r -> {
			chars.add( ( char ) r );
		} );

		// Add 8 upper case alphas.
		final IntStream upperAlphas = random.ints( 8, 65, 90 );
		upperAlphas.forEach( r -> {
			chars.add( ( char ) r );
		} );

		// Add 12 lower case alphas but use the first for the initial
		// character in the password.
		final StringBuilder buff = new StringBuilder();
		final IntStream lowerAlphas = random.ints( 12, 97, 122 );
		lowerAlphas.forEach( r -> {
			// The first lower-case value goes into the still-empty buffer before the shuffle, so
			// the password always starts with a lower-case letter. The remaining eleven join the
			// shuffled list.
			if ( buff.length() == 0 ) {
				buff.append( ( char ) r );
			} else {
				chars.add( ( char ) r );
			}
		} );

		// The special characters and digits were added in a fixed order, so shuffling with the
		// SecureRandom is what scatters them across the 25 positions after the first.
		Collections.shuffle( chars, random );
		for ( char c : chars ) {
			buff.append( c );
		}

		return buff.toString();
	}

}
