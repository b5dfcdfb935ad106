/*
 * Carries the offending provider alongside a message that names its qualifier. The field is
 * transient, so after serialization provider() returns null while the message survives.
 */
package oracle.dbtools.plugin.api.di;

/**
 * Thrown when a {@link DeferredInstanceProvider} would be registered in the very locator it
 * resolves from, so that selecting it would select itself.
 */
public class DeferredInstanceProviderCycleException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	private final transient DeferredInstanceProvider<?> provider;

	public DeferredInstanceProviderCycleException(DeferredInstanceProvider<?> provider) {
		super("The deferred provider of " + provider.qualifier() + " cannot be registered in the locator it resolves from");
		this.provider = provider;
	}

	public DeferredInstanceProvider<?> provider() {
		return provider;
	}
}
