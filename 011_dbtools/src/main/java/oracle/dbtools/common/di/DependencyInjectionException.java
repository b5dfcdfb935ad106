/*
 * Runtime exception for failures to load or look up services. ioError() wraps an IOException met
 * while reading the services, keeping it as the cause and its text in the message.
 */
package oracle.dbtools.common.di;

import java.io.IOException;

/**
 * A failure to load or provide services.
 */
public class DependencyInjectionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DependencyInjectionException(String message) {
		super(message);
	}

	public DependencyInjectionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @return the exception for a failure to read the services
	 */
	public static DependencyInjectionException ioError(IOException e) {
		return new DependencyInjectionException("Could not read the services: " + e.getMessage(), e);
	}
}
