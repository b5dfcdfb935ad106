package oracle.dbtools.common.app;

/**
 * A service told when each request starts and when it has been served.
 */
public interface RequestLifecycle {

	/**
	 * Called before the request is served.
	 */
	void requestStartup();

	/**
	 * Called after the request has been served, even when serving it failed.
	 */
	void requestTeardown();
}
