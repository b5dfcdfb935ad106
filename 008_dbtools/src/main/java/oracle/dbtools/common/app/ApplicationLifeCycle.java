package oracle.dbtools.common.app;

/**
 * A service told when the application starts and stops. {@link ApplicationContext} starts every
 * one in the order they are acquired, and stops them in the reverse order.
 */
public interface ApplicationLifeCycle {

	/**
	 * Called once the application's services are in place.
	 *
	 * @param context the application
	 */
	void startup(ApplicationContext context);

	/**
	 * Called when the application closes, before its services are closed.
	 *
	 * @param context the application
	 */
	void shutdown(ApplicationContext context);
}
