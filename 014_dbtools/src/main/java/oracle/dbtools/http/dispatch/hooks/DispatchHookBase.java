/*
 * Gives every hook a short toString made of its class's simple name, which DispatchHookException
 * puts into its message.
 */
package oracle.dbtools.http.dispatch.hooks;

/**
 * Base of dispatch hooks, named in logs by their class.
 */
public abstract class DispatchHookBase implements DispatchHook {

	@Override
	public String toString() {
		return getClass().getSimpleName();
	}
}
