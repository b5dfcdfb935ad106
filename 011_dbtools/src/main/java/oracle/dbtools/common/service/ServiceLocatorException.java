/*
 * Reports that the ServiceLocator cannot load or provide a service, carrying a translatable
 * message and, optionally, the cause, both passed to TranslatableExceptionBase.
 */
package oracle.dbtools.common.service;

import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * The {@link ServiceLocator} cannot load or provide a service.
 */
public class ServiceLocatorException extends TranslatableExceptionBase {
	private static final long serialVersionUID = 1L;

	public ServiceLocatorException(Translatable message) {
		super(message);
	}

	public ServiceLocatorException(Translatable message, Throwable cause) {
		super(message, cause);
	}
}
