package oracle.dbtools.common.timing;

/**
 * Measures the executions of one {@link TimingPoint}.
 */
public interface ExecutionTimer {
	/**
	 * @return the timing point measured
	 */
	TimingPoint point();

	/**
	 * @return a new measurement starting now
	 */
	ExecutionTiming start();
}
