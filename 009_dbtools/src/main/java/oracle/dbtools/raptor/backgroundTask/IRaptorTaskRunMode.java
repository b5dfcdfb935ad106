package oracle.dbtools.raptor.backgroundTask;

/**
 * How a task is run and shown, such as in the background or modally; a task keeps its mode so it
 * can be restored the same way.
 */
public interface IRaptorTaskRunMode {
}
