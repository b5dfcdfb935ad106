/*
 * Represents one named section of an OCI config file and supplies the SDK credentials for it. The
 * constructor parses that section and picks a credentials provider. getTenantId and
 * getAuthenticationProperty then answer from that provider or from the parsed file. wrap returns a
 * new profile that shares the name and parsed file but puts an
 * OverrideAuthenticationDetailsProvider in front of the provider.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.ConfigFileReader;
import com.oracle.bmc.auth.AbstractAuthenticationDetailsProvider;
import com.oracle.bmc.auth.AuthenticationDetailsProvider;
import com.oracle.bmc.auth.ConfigFileAuthenticationDetailsProvider;
import com.oracle.bmc.auth.SessionTokenAuthenticationDetailsProvider;

import java.io.IOException;
import java.nio.file.Path;

import oracle.dbtools.core.collections.ConfigurationProperties;

public final class OCIProfile implements AuthenticationProvider {

	public static final String PROFILE_TYPE = "PROFILE";
	public static final String PROFILE_NAME_KEY = "ProfileName";

	private final String profileName;
	private final ConfigFileReader.ConfigFile configFile;
	private final AuthenticationDetailsProvider provider;

	public static final class Builder {

		private String profileName;
		private Path configFile;

		private Builder () {
		}

		public Builder profileName ( String profileName ) {
			this.profileName = profileName;
			return this;
		}

		public Builder configFile ( Path configFile ) {
			this.configFile = configFile;
			return this;
		}

		public OCIProfile build () throws IOException {
			return new OCIProfile( this );
		}

	}

	public static Builder builder () {
		return new Builder();
	}

	private OCIProfile ( Builder builder ) throws IOException {
		this.profileName = builder.profileName;
		// configFile must be set on the builder: a null path fails here with NullPointerException,
		// before the try that turns parse errors into IOException.
		final String configFilePath = builder.configFile.toAbsolutePath().toString();
		try {
			this.configFile = ConfigFileReader.parse( configFilePath, this.profileName );
			final String key_file = this.configFile.get( "key_file" );
			// A key_file entry that is missing, empty or only spaces selects the session-token
			// provider; any other value selects the private-key provider.
			if ( OCIUtils.isEmpty( key_file ) ) {
				// Check for session tokens. These are an alternative to a private key file.
				provider = new SessionTokenAuthenticationDetailsProvider( this.configFile );
			} else {
				provider = new ConfigFileAuthenticationDetailsProvider( this.configFile );
			}
		} catch ( NullPointerException | IllegalStateException e ) {
			// A NullPointerException or IllegalStateException raised while parsing the file or
			// building the provider surfaces as an IOException whose message names the file path.
			throw new IOException( Messages.format( "OCI_INVALID_PROFILE", configFilePath, e.getLocalizedMessage() ) );
		}
	}

	private OCIProfile ( String profileName, ConfigFileReader.ConfigFile configFile, AuthenticationDetailsProvider provider ) {
		this.profileName = profileName;
		this.configFile = configFile;
		this.provider = provider;
	}

	@Override
	public AbstractAuthenticationDetailsProvider getAuthenticationProvider () {
		return provider;
	}

	@Override
	public String getAuthenticationType () {
		return PROFILE_TYPE;
	}

	@Override
	public String getTenantId () {
		return provider.getTenantId();
	}

	@Override
	public String getAuthenticationProperty ( String propertyName ) {
		// The name "ProfileName" returns the profile name; every other name is looked up as a raw
		// key in the parsed section.
		if ( PROFILE_NAME_KEY.equals( propertyName ) ) {
			return profileName;
		} else {
			return configFile.get( propertyName );
		}
	}

	public OCIProfile wrap ( ConfigurationProperties overrides ) {
		final OverrideAuthenticationDetailsProvider overrideProvider = OverrideAuthenticationDetailsProvider.of( overrides,
				provider );
		// The receiver is left unchanged; only the returned profile sees the overrides, for
		// example a different tenancy through getTenantId.
		return new OCIProfile( this.profileName, this.configFile, overrideProvider );
	}

}
