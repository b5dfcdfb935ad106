/*
 * Gives static access to the parameter parser's message bundle through one shared instance, loaded
 * by this class's loader. getString looks up a key, and format also fills in arguments.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser;

import oracle.dbtools.core.l8n.MessagesBase;

/**
 * Messages of the parameter parser and its validators.
 */
public final class ParmResources extends MessagesBase {

	private static final String BUNDLE_NAME = "oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources"; //$NON-NLS-1$

	private static final ParmResources INSTANCE = new ParmResources();

	private ParmResources() {
		super(BUNDLE_NAME, ParmResources.class.getClassLoader());
	}

	public static String getString(String key) {
		return INSTANCE.getStringImpl(key);
	}

	public static String format(String key, Object... args) {
		return INSTANCE.formatImpl(key, args);
	}
}
