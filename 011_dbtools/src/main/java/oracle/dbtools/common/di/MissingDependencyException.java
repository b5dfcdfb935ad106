/*
 * Names the service that no provider could supply. The service is both kept for service() and
 * included in the message. The field is transient, so only the message survives serialization.
 */
package oracle.dbtools.common.di;

import oracle.dbtools.plugin.api.types.TypeQualifier;

/**
 * A service was asked for that no provider can supply.
 */
public class MissingDependencyException extends DependencyInjectionException {
	private static final long serialVersionUID = 1L;

	private final transient TypeQualifier<?> service;

	public MissingDependencyException(TypeQualifier<?> service, Throwable cause) {
		super("No provider is available for: " + service, cause);
		this.service = service;
	}

	/**
	 * @return the service asked for
	 */
	public TypeQualifier<?> service() {
		return service;
	}
}
