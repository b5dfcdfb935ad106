package oracle.dbtools.dispatch;

/**
 * Something that may be able to handle a request, and says how well it fits it.
 *
 * @param <T> the request type
 */
public interface Dispatchable<T> {

	/**
	 * Scores how well this dispatcher fits the request.
	 *
	 * @return a score, {@link DispatchScore#CANNOT_DISPATCH} when it cannot handle the request
	 */
	DispatchScore canDispatch(T request);
}
