/*
 * Lists, reads and submits DBCA jobs for an Oracle home, each job kept in its own directory that
 * JobUtils finds from the Oracle base and the home. GET without job_id lists every job directory
 * holding a status file; with a job_id, it returns that one job after a character check. POST
 * strips operation from the body, binds the rest to a JobRequest and submits it through
 * JobRequestHandler, then answers 201 with the new job's status. All three go through status,
 * which reads the saved status and marks it finished once DBCA's finish file appears. status saves
 * that change, then adds DBCA's output lines.
 */
package oracle.dbtools.dbapi.dbca;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.environment.OracleBase;
import oracle.dbtools.common.environment.OracleHome;
import oracle.dbtools.common.hyperlinks.Hyperlinks;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.environment.OracleHomesServlet;
import oracle.dbtools.dbapi.util.JSONRequestParametersProvider;
import oracle.dbtools.dbapi.util.ParameterValidateHelper;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * Provides:
 * - GET  /environment/homes/:home_name/dbca/jobs/
 * - POST /environment/homes/:home_name/dbca/jobs/
 * - GET  /environment/homes/:home_name/dbca/jobs/:job_id
 * The DBCA jobs of an Oracle home. A job request is a JSON object of DBCA options, and its
 * operation: createDatabase, the default, or deleteDatabase. A job is done once DBCA has
 * finished; its status then carries DBCA's output.
 */
@Dispatches({
	@PathTemplate(name = "dbcaJobs", value = DBCAJobServlet.URI, methods = { "GET", "POST" }),
	@PathTemplate(name = "dbcaJob", value = DBCAJobServlet.URI + ":job_id", methods = "GET") })
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API_ENVIRONMENT)
@DisabledBy("database.api.management.services.disabled")
@EnabledBy("database.api.enabled")
@Provides(HttpServlet.class)
public class DBCAJobServlet extends HttpServlet {

	private static final long serialVersionUID = -8211383617437931460L;
	public static final String URI = "/environment/homes/:home_name/dbca/jobs/";

	@Inject
	public DBCAJobServlet(Log log, PathTemplates pathTemplates, ObjectMapper jsonMapper, Iterable<OracleHome> homes,
			@Optional OracleBase oracleBase, @Optional JobRequestHandler handler, JSONRequestParametersProvider parameters) {
		this.log = log;
		this.pathTemplates = pathTemplates;
		this.jsonMapper = jsonMapper;
		this.homes = homes;
		this.oracleBase = oracleBase;
		this.handler = handler;
		this.parameters = parameters;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		MultiMap<String, String> path = pathTemplates.matchedTemplate(req).parameters();
		OracleHome home = OracleHomesServlet.oracleHome(homes, path.get("home_name"));
		String location = UriRequest.uriRequest(req).getAbsoluteLocation();
		String jobId = path.get("job_id");
		Object body;
		if (jobId == null) {
			List<JobStatus> jobs = new ArrayList<>();
			// Jobs come in the order jobDirectories gives them; a directory without a status file
			// is left out.
			for (Path jobPath : JobUtils.jobDirectories(JobUtils.jobDirectoryPath(oracleBase, home), log)) {
				if (Files.exists(jobPath.resolve(JobUtils.STATUS_FILE))) {
					// location ends in a slash here, so adding the directory name gives each job's
					// own URL.
					jobs.add(status(jobPath, location + jobPath.getFileName()));
				}
			}
			body = Collections.singletonMap("items", jobs);
		} else {
			// The pattern allows only letters, digits, underscore and hyphen, so a job_id holding
			// a slash or a dot, e.g. "../x", gets no path and answers 404.
			Path jobPath = jobId.matches("[A-Za-z0-9_-]+") ? JobUtils.jobPath(oracleBase, home, jobId, false) : null;
			if (jobPath == null || !Files.exists(jobPath.resolve(JobUtils.STATUS_FILE))) {
				throw new NotFoundException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
						DBAPIMessages.JobNotFound, "Job not found", new Object[] { jobId })));
			}
			// Here location is already the job's own URL, so it serves as the self link unchanged.
			body = status(jobPath, location);
		}
		resp.setContentType(ContentTypes.JSON.mediaType());
		jsonMapper.writeValue(resp.getOutputStream(), body);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		OracleHome home = OracleHomesServlet.oracleHome(homes, pathTemplates.matchedTemplate(req).parameters().get("home_name"));
		ObjectNode body = parameters.parameters(req);
		// Removed before binding, so the operation text never becomes part of the JobRequest.
		JsonNode operation = body.remove(OPERATION);
		JobRequest jobRequest;
		try {
			jobRequest = jsonMapper.treeToValue(body, JobRequest.class);
		} catch (IOException e) {
			// Any binding failure answers as a bad request carrying Jackson's message.
			throw new BadRequestException(e, Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
					DBAPIMessages.InvalidFormatException, "Invalid request parameters", new Object[] { e.getMessage() })));
		}
		String jobId;
		// A missing operation means create; the text must match exactly, case included, so
		// "CreateDatabase" is rejected below.
		if (operation == null || CREATE.equals(operation.asText())) {
			jobId = handler.submitCreateDatabaseJob(home, jobRequest);
		} else if (DELETE.equals(operation.asText())) {
			jobId = handler.submitDeleteDatabaseJob(home, jobRequest);
		} else {
			throw ParameterValidateHelper.error(DBAPIMessages.DBCAOperationParameterInvalid, operation.asText());
		}
		// The request URL ends in a slash, so adding the job id gives the new job's URL.
		String location = UriRequest.uriRequest(req).getAbsoluteLocation() + jobId;
		resp.setStatus(HttpServletResponse.SC_CREATED);
		resp.setHeader("Location", location);
		resp.setContentType(ContentTypes.JSON.mediaType());
		// The status is read back from the job directory the handler has just set up.
		jsonMapper.writeValue(resp.getOutputStream(), status(JobUtils.jobPath(oracleBase, home, jobId, false), location));
	}

	/**
	 * The status of the job, COMPLETED with its finishing time once DBCA has finished, with DBCA's
	 * output so far.
	 */
	private JobStatus status(Path jobPath, String self) {
		// Reads the status file saved in the job directory.
		JobStatus status = JobUtils.getJobStatus(jobPath, jsonMapper);
		Path finished = jobPath.resolve(FINISHED_FILE);
		try {
			// Runs only while no finish time is saved; once it is saved, later reads skip this
			// block, so the time stays the one dbca.fin had when first seen.
			if (status.getFinished() == null && Files.exists(finished)) {
				// A FAILURE status is kept as it is; any other becomes COMPLETED.
				if (status.getStatus() != JobStatus.Status.FAILURE) {
					status.setStatus(JobStatus.Status.COMPLETED);
				}
				status.setFinished(Files.getLastModifiedTime(finished).toInstant().toString());
				// Saved before the output lines are added, so the saved status never holds them;
				// they are read fresh on every call.
				JobUtils.saveJobStatus(status, jobPath, jsonMapper);
			}
			Path output = jobPath.resolve(OUTPUT_FILE);
			if (Files.exists(output)) {
				status.getDBCALog().addAll(Files.readAllLines(output));
			}
		} catch (IOException e) {
			// File errors here become unchecked, so they do not turn into a request error of their
			// own.
			throw new UncheckedIOException(e);
		}
		// The self link is set on every call and is not saved with the status.
		status.setLinks(Hyperlinks.setBuilder().add("self", self).build());
		return status;
	}

	// The operation values must match exactly; the two file names are looked up inside each job
	// directory.
	private static final String OPERATION = "operation";
	private static final String CREATE = "createDatabase";
	private static final String DELETE = "deleteDatabase";
	private static final String FINISHED_FILE = "dbca.fin";
	private static final String OUTPUT_FILE = "dbca.out";

	private final transient Log log;
	private final transient PathTemplates pathTemplates;
	private final transient ObjectMapper jsonMapper;
	private final transient Iterable<OracleHome> homes;
	private final transient OracleBase oracleBase;
	private final transient JobRequestHandler handler;
	private final transient JSONRequestParametersProvider parameters;
}
