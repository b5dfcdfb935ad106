/*
 * Progress sink for long jobs: a worker reports counts or the current item, and checks isCancelled
 * to learn of cancellation.
 */
package oracle.dbtools.crest.model;

/**
 * A long running task that reports its progress and can be cancelled.
 */
public interface UpdatableStatus {

	/**
	 * Reports how many of all the objects are processed and what is being processed now.
	 */
	void updateStatus(long processedObjects, long allObjects, String currentProcessing);

	/**
	 * Reports what is being processed now.
	 */
	void updateStatus(String currentProcessing);

	boolean isCancelled();
}
