/*
 * Wraps an existing secure configuration and tags it with an HTTP entity version, so one object
 * both serves settings and reports a version. Apart from entityVersion, every lookup, name listing
 * and map conversion is passed straight to the wrapped configuration, which holds all the
 * settings.
 */
package oracle.dbtools.conf;

import java.util.Map;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.common.headers.HasHttpEntityVersion;
import oracle.dbtools.common.headers.HttpEntityVersion;
import oracle.dbtools.core.secrets.TextSecret;

public class VersionedConfiguration implements SecureConfiguration, HasHttpEntityVersion {
	private final SecureConfiguration delegate;
	private final HttpEntityVersion entityVersion;
	public VersionedConfiguration(final SecureConfiguration base, final HttpEntityVersion entityVersion) {
		this.delegate = base;
		this.entityVersion = entityVersion;
	}
	@Override
	public HttpEntityVersion entityVersion() {
		return entityVersion;
	}
	/**
	 * The entity version plays no part in equals, hashCode or toString; each result is whatever
	 * the wrapped configuration returns for the same call.
	 */
	@Override
	public boolean equals(Object obj) {
		return delegate.equals(obj);
	}
	@Override
	public String get(final String name) {
		return delegate.get(name);
	}
	@Override
	public String get(final String name, final String defaultValue) {
		return delegate.get(name, defaultValue);
	}
	@Override
	@Deprecated
	public String getPassword(final String name) {
		return delegate.getPassword(name);
	}
	@Override
	public int hashCode() {
		return delegate.hashCode();
	}
	@Override
	public Iterable<String> propertyNames() {
		return delegate.propertyNames();
	}
	@Override
	public String toString() {
		return delegate.toString();
	}
	@Override
	public TextSecret getSecret(String name) {
		return delegate.getSecret(name);
	}
	@Override
	public TextOrTextSecret getTextOrTextSecret(String name) {
		return delegate.getTextOrTextSecret(name);
	}
	@Override
	public Map<String, TextOrTextSecret> toMap() {
		return delegate.toMap();
	}
}
