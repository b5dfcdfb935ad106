/*
 * Helpers shared by the DBCA job code that lay job files out on disk as base/dbca-jobs/home
 * folder/job id/job_status.json. They make and delete job directories, list them newest first, and
 * read and write the status JSON with the caller's ObjectMapper. Failures in making a directory or
 * in the status file surface as UncheckedIOException.
 */
package oracle.dbtools.dbapi.dbca;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.dbtools.common.environment.OracleBase;
import oracle.dbtools.common.environment.OracleHome;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Where DBCA jobs keep their files: a directory per Oracle Home under the Oracle Base, holding a
 * directory per job, which holds the job's status as JSON.
 */
final class JobUtils {

	private JobUtils() {
	}

	/**
	 * Deletes the directory of a job and everything in it.
	 */
	static void deleteJobDirectory(Path jobPath, Log log) throws IOException {
		try (Stream<Path> paths = Files.walk(jobPath)) {
			List<Path> all = new ArrayList<>();
			paths.forEach(all::add);
			// A child path sorts after its parent, so reversing the order puts children before
			// their directory; Files.delete refuses a non-empty directory, so this order is
			// needed. A failing delete stops the loop and leaves the rest in place.
			all.sort(Comparator.reverseOrder());
			for (Path path : all) {
				Files.delete(path);
			}
		}
		log.fine("Deleted job directory " + jobPath);
	}

	/**
	 * The directories of the jobs of an Oracle Home, newest first; none when there are none.
	 */
	static List<Path> jobDirectories(Path oracleHomeJobPath, Log log) {
		List<Path> directories = new ArrayList<>();
		if (!Files.isDirectory(oracleHomeJobPath)) {
			return directories;
		}
		try (Stream<Path> paths = Files.list(oracleHomeJobPath)) {
			// Only direct subdirectories count; plain files beside them are ignored, and a listing
			// failure is logged and leaves whatever was gathered.
			paths.filter(Files::isDirectory).forEach(directories::add);
		} catch (IOException e) {
			log.fine(e);
		}
		// A modification time that cannot be read counts as the epoch, so such a directory sorts
		// last.
		directories.sort(Comparator.comparing(JobUtils::lastModified).reversed());
		return directories;
	}

	/**
	 * The directory of the jobs of the Oracle Home.
	 */
	static Path jobDirectoryPath(OracleBase oracleBase, OracleHome oracleHome) {
		// Example: base /u01/app and home /u01/db1 give /u01/app/dbca-jobs/db1; only the last
		// folder name of the home is used.
		return oracleBase.path().resolve(JOBS_DIRECTORY).resolve(oracleHome.path().getFileName().toString());
	}

	/**
	 * The directory of a job, made when asked to.
	 */
	static Path jobPath(OracleBase oracleBase, OracleHome oracleHome, String jobId, boolean create) {
		Path jobPath = jobDirectoryPath(oracleBase, oracleHome).resolve(jobId);
		if (create) {
			try {
				// createDirectories also makes any missing parents and does nothing when the
				// directory already exists.
				Files.createDirectories(jobPath);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return jobPath;
	}

	/**
	 * The status saved in the directory of a job.
	 */
	static JobStatus getJobStatus(Path jobPath, ObjectMapper jsonMapper) {
		try {
			// A missing or unparseable status file fails here as UncheckedIOException.
			return jsonMapper.readValue(jobPath.resolve(STATUS_FILE).toFile(), JobStatus.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Saves the status in the directory of a job, replacing the one saved before.
	 */
	static void saveJobStatus(JobStatus jobStatus, Path jobPath, ObjectMapper jsonMapper) {
		try {
			jsonMapper.writeValue(jobPath.resolve(STATUS_FILE).toFile(), jobStatus);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static FileTime lastModified(Path path) {
		try {
			return Files.getLastModifiedTime(path);
		} catch (IOException e) {
			return FileTime.fromMillis(0L);
		}
	}

	private static final String JOBS_DIRECTORY = "dbca-jobs";
	static final String STATUS_FILE = "job_status.json";
}
