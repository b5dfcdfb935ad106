/*
 * One unit of work, run by execute, which reports its outcome as a boolean.
 */
package oracle.dbtools.crest.model;

public interface Task {

	boolean execute();
}
