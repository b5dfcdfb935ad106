package oracle.dbtools.plugin.api;

/**
 * A plugin component that is told when the application starts and when it shuts down. Components
 * are started in priority order and shut down in the reverse order.
 */
public interface Lifecycle {

	/**
	 * Called once when the application starts.
	 */
	void startup();

	/**
	 * Called once when the application shuts down.
	 */
	void shutdown();
}
