package oracle.dbtools.dbapi.dbca;

import oracle.dbtools.common.environment.OracleHome;

/**
 * Starts DBCA jobs on an Oracle Home.
 */
public interface JobRequestHandler {

	/**
	 * Starts a job creating a database.
	 *
	 * @return the id of the job
	 */
	String submitCreateDatabaseJob(OracleHome oracleHome, JobRequest jobRequest);

	/**
	 * Starts a job deleting a database.
	 *
	 * @return the id of the job
	 */
	String submitDeleteDatabaseJob(OracleHome oracleHome, JobRequest jobRequest);
}
