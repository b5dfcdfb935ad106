package oracle.dbtools.common.errors;

/**
 * Something that describes a problem.
 */
public interface HasProblem {
	/**
	 * @return the problem
	 */
	Problem.Instance problem();
}
