/*
 * Pairs a dispatcher with the score it gave for a request, so the code choosing between
 * dispatchers can return both together; neither field changes after construction.
 */
package oracle.dbtools.dispatch;

/**
 * The dispatcher chosen for a request together with its score. The dispatcher is null when
 * nothing matched.
 *
 * @param <T> the request type
 */
public class ChosenDispatcher<T> {

	private final DispatchScore score;
	private final Dispatchable<T> dispatcher;

	public ChosenDispatcher(DispatchScore score, Dispatchable<T> dispatcher) {
		this.score = score;
		this.dispatcher = dispatcher;
	}

	public Dispatchable<T> dispatcher() {
		return dispatcher;
	}

	public DispatchScore score() {
		return score;
	}

	@Override
	public String toString() {
		return "ChosenDispatcher [score=" + score + ", dispatcher=" + dispatcher + "]";
	}
}
