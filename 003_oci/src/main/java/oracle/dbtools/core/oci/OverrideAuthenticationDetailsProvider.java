/*
 * Wraps another AuthenticationDetailsProvider so that configuration properties can override
 * selected values. The tenancy, under key "ociTenancy", is the only overridable value, and every
 * other credential call goes straight to the delegate. OCIProfile.wrap builds one around its own
 * provider.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.auth.AuthenticationDetailsProvider;

import java.io.InputStream;
import java.util.function.Supplier;

import oracle.dbtools.core.collections.ConfigurationProperties;

public class OverrideAuthenticationDetailsProvider implements AuthenticationDetailsProvider {

	private final ConfigurationProperties overrides;
	/**
	 * Source of every value that has no override.
	 */
	private final AuthenticationDetailsProvider delegate;

	public static OverrideAuthenticationDetailsProvider of ( ConfigurationProperties props,
															 AuthenticationDetailsProvider delegate ) {
		return new OverrideAuthenticationDetailsProvider( props, delegate );
	}

	private OverrideAuthenticationDetailsProvider ( ConfigurationProperties props, AuthenticationDetailsProvider delegate ) {
		final ConfigurationProperties.Builder propsBuilder = ConfigurationProperties.builder();
		props.forEach( ( k, v ) -> {
			propsBuilder.put( k, v );
		} );
		this.overrides = propsBuilder.build();
		
		this.delegate = delegate;
	}

	private String getValue ( String key, Supplier<String> supplier ) {
		final String value = overrides.getProperty( key );
		// The delegate is asked only when no override is set: with ociTenancy present, the
		// delegate's getTenantId is never called.
		return ( value != null ) ? value : supplier.get();
	}

	@Override
	public String getFingerprint () {
		return delegate.getFingerprint();
	}

	@Override
	public String getTenantId () {
		return getValue( "ociTenancy", delegate::getTenantId );
	}

	@Override
	public String getUserId () {
		return delegate.getUserId();
	}

	@Override
	public String getKeyId () {
		return delegate.getKeyId();
	}

	@Override
	public InputStream getPrivateKey () {
		return delegate.getPrivateKey();
	}

	@Override
	public String getPassPhrase () {
		return delegate.getPassPhrase();
	}

	@Override
	public char[] getPassphraseCharacters () {
		return delegate.getPassphraseCharacters();
	}

}
