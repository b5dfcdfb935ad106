/*
 * Supplies one shared Log, created when the class loads, over the JDK logger of the product
 * namespace, for code that runs without an injected log.
 */
package oracle.dbtools.common.di;

import java.util.logging.Logger;

import oracle.dbtools.common.logging.LogNamespace;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.logging.LoggerLog;

/**
 * The {@link Log} used where no log has been injected, for example before the services are
 * loaded: writes to the JDK logger of the product namespace.
 */
public final class FallbackLog {
	private static final Log LOG = new LoggerLog(Logger.getLogger(LogNamespace.PRODUCT.loggerName()));

	private FallbackLog() {
	}

	public static Log log() {
		return LOG;
	}
}
