/*
 * Gives code outside dependency injection one shared Log. It is created when the class loads and
 * bound to the JDK logger named by LogNamespace.PRODUCT.
 */
package oracle.dbtools.common.logging;

import java.util.logging.Logger;

import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.logging.LoggerLog;

/**
 * The process wide {@link Log}, for code that has no injected one: writes to the JDK logger of the
 * product namespace.
 */
public final class GlobalLog {
	private static final Log INSTANCE = new LoggerLog(Logger.getLogger(LogNamespace.PRODUCT.loggerName()));

	private GlobalLog() {
	}

	public static Log getInstance() {
		return INSTANCE;
	}
}
