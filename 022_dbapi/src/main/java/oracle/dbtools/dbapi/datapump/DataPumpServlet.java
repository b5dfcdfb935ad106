/*
 * Serves the Data Pump endpoint. doPost reads a DataPumpRequest from JSON, validate checks it and
 * fills in derived fields, and block turns it into one anonymous PL/SQL block with positional
 * placeholders and a matching bind list. The block then runs on the request's connection. Because
 * the block starts the job and detaches, the response is 202 Accepted, carrying the job's name and
 * files rather than its outcome.
 */
package oracle.dbtools.dbapi.datapump;

import static oracle.dbtools.dbapi.util.ParameterValidateHelper.error;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.inject.Inject;

import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.privileges.builtin.BuiltInPrivileges;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.DbAdminServlet;
import oracle.dbtools.dbapi.connections.PDBSQLDependencies;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.BelongsTo;
import oracle.dbtools.plugin.api.http.annotations.DisabledBy;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.modules.ResourceModuleDelegates;

/**
 * Provides:
 * - GET  /database/datapump/
 * - POST /database/datapump/
 * The Data Pump jobs of the database, and a new one: an EXPORT or IMPORT of the whole database, or
 * of the schemas, tables or tablespaces the filter and the expressions name, into or out of a dump
 * file of a directory, or of object storage through a credential. The job runs in the background.
 */
@Dispatches(@PathTemplate(name = "datapump", value = DataPumpServlet.URI, methods = { "GET", "POST" }))
@BelongsTo("ords-db-api")
@RequiresPrivilege(BuiltInPrivileges.DB_API)
@DisabledBy("database.api.management.services.disabled")
@EnabledBy("database.api.enabled")
@Provides(HttpServlet.class)
public class DataPumpServlet extends DbAdminServlet {

	private static final long serialVersionUID = 6195342846412231385L;
	public static final String URI = "/database/datapump/";

	@Inject
	public DataPumpServlet(PathTemplates pathTemplates, PDBSQLDependencies sqlDeps, ResourceModuleDelegates resourceModules,
			ObjectMapper jsonMapper, Log log) {
		super(pathTemplates, sqlDeps, resourceModules, log);
		this.jsonMapper = jsonMapper;
	}

	@Override
	protected String getXMLResources() {
		return "META-INF/modules/dbapi/sections/datapump/database.datapump.jobs.xml";
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		DataPumpRequest request = null;
		try {
			request = jsonMapper.readValue(req.getInputStream(), DataPumpRequest.class);
		} catch (IOException e) {
			throwBadRequest(e);
		}
		// A body that is the JSON literal null parses to null and is rejected here.
		if (request == null) {
			throw error(DBAPIMessages.EmptyPayload);
		}
		List<String> binds = new ArrayList<>();
		// validate must run before block, since block reads the fields validate sets: job name,
		// log file name, and the add-file type and directory.
		String block = block(validate(request), binds);
		try (CallableStatement stmt = sqlDeps.conn.prepareCall(block)) {
			// JDBC parameters are one-based, so bind i goes to placeholder i + 1; block added the
			// binds in the same order it wrote the placeholders.
			for (int i = 0; i < binds.size(); i++) {
				stmt.setString(i + 1, binds.get(i));
			}
			stmt.execute();
		} catch (SQLException e) {
			throwBadRequest(e);
		}
		// LinkedHashMap keeps the keys in insertion order in the JSON response.
		Map<String, Object> job = new LinkedHashMap<>();
		job.put("job_name", request.getJobName());
		job.put("operation", request.getOperation());
		job.put("job_mode", request.getJobMode());
		job.put("file_name", request.getFileName());
		job.put("log_file_name", request.getLogFileName());
		job.put("datapump_dir", request.getDataPumpDir());
		resp.setStatus(HttpServletResponse.SC_ACCEPTED);
		// Location points at the absolute URI of this same collection, where GET lists the jobs.
		resp.setHeader("Location", UriRequest.uriRequest(req).getAbsoluteLocation());
		resp.setContentType(ContentTypes.JSON.mediaType());
		jsonMapper.writeValue(resp.getOutputStream(), job);
	}

	/**
	 * Checks the request, and completes it with its job name, its files and where they go.
	 */
	static DataPumpRequest validate(DataPumpRequest request) {
		String operation = request.getOperation();
		if (operation == null) {
			throw error(DBAPIMessages.OperationParameterRequired, "operation");
		}
		// The operation is upper-cased in place before the check, so "export" passes and is stored
		// as EXPORT, while the error quotes the text as sent.
		request.setOperation(operation.toUpperCase(Locale.ROOT));
		if (!OPERATIONS.contains(request.getOperation())) {
			throw error(DBAPIMessages.OperationParameterInvalid, operation);
		}
		// String.valueOf turns a missing job mode into "null", which upper-cases to NULL and is
		// reported as invalid instead of throwing.
		request.setJobMode(String.valueOf(request.getJobMode()).toUpperCase(Locale.ROOT));
		if (!JOB_MODES.contains(request.getJobMode())) {
			throw error(DBAPIMessages.DataPumpJobModeParameterInvalid, request.getJobMode());
		}
		// Threads must be 1 or more, and keep master must be exactly 0 or 1; missing values fail
		// too.
		if (request.getThreads() == null || request.getThreads() < 1) {
			throw error(DBAPIMessages.DataPumpThreadsParameterInvalid, request.getThreads());
		}
		if (request.getKeepMaster() == null || request.getKeepMaster() < 0 || request.getKeepMaster() > 1) {
			throw error(DBAPIMessages.DataPumpKeepMasterParameterInvalid, request.getKeepMaster());
		}
		if (request.getDataPumpDir() == null || !request.getDataPumpDir().matches(NAME)) {
			throw error(DBAPIMessages.DataPumpDirectoryParameterInvalid, request.getDataPumpDir());
		}
		// The filter must be a comma list of names with optional spaces around the commas, as in
		// "hr, oe".
		if (request.getFilter() != null && !request.getFilter().matches(NAME + "(\\s*,\\s*" + NAME + ")*")) {
			throw error(DBAPIMessages.DataPumpFilterParameterInvalid, request.getFilter());
		}
		// The job name is DATAPUMP_, the operation, an underscore, and the local time as 14
		// digits; the log file name and generated dump name derive from it.
		request.setJobName("DATAPUMP_" + request.getOperation() + "_" + LocalDateTime.now().format(TIMESTAMP));
		request.setLogFileName(request.getJobName() + ".LOG");
		// By default the dump file goes into the Data Pump directory as a dump_file; a credential
		// below replaces both values.
		request.setAddFileDir(request.getDataPumpDir());
		request.setAddFileType("dump_file");
		// With a credential, file_name must be an https URI. The credential name then takes the
		// directory's place in add_file, with the uridump_file type.
		if (request.getCredentialName() != null) {
			if (!request.getCredentialName().matches(NAME)) {
				throw error(DBAPIMessages.DataPumpCredentialsParameterInvalid, request.getCredentialName());
			}
			if (request.getFileName() == null) {
				throw error(DBAPIMessages.DataPumpExportWithCredentialsFileNameParameterRequired, "file_name");
			}
			if (!request.getFileName().matches("https://\\S+")) {
				throw error(DBAPIMessages.DataPumpExportWithCredentialsFileNameInvalid, request.getFileName());
			}
			request.setAddFileDir(request.getCredentialName());
			request.setAddFileType("uridump_file");
		} else if (request.getFileName() == null) {
			if ("IMPORT".equals(request.getOperation())) {
				throw error(DBAPIMessages.DataPumpImportFileNameParameterRequired, "file_name");
			}
			request.setFileName(request.getJobName() + (request.getThreads() > 1 ? "_%U" : "") + ".DMP");
		}
		return request;
	}

	/**
	 * The PL/SQL block that defines and starts the job, its values added to the binds, in order.
	 */
	static String block(DataPumpRequest request, List<String> binds) {
		// Every call works on the handle h from open, in a fixed order: open, add the files,
		// filters, remaps, parameters, then start_job and detach.
		StringBuilder block = new StringBuilder("declare\n  h number;\nbegin\n");
		block.append("  h := dbms_datapump.open(operation => ?, job_mode => ?, job_name => ?);\n");
		binds.addAll(Arrays.asList(request.getOperation(), request.getJobMode(), request.getJobName()));
		// The file type completes an identifier, so it is appended as text rather than bound;
		// after validate it is only dump_file or uridump_file.
		block.append("  dbms_datapump.add_file(handle => h, filename => ?, directory => ?, filetype => dbms_datapump.ku$_file_type_")
				.append(request.getAddFileType()).append(");\n");
		binds.addAll(Arrays.asList(request.getFileName(), request.getAddFileDir()));
		block.append("  dbms_datapump.add_file(handle => h, filename => ?, directory => ?, filetype => dbms_datapump.ku$_file_type_log_file);\n");
		binds.addAll(Arrays.asList(request.getLogFileName(), request.getDataPumpDir()));
		if (request.getFilter() != null) {
			// FILTER_LISTS has no entry for FULL, so the null list name makes filter add nothing.
			// In TABLE mode, "emp, dept" becomes 'EMP','DEPT', bound as the value for NAME_LIST.
			filter(block, binds, FILTER_LISTS.get(request.getJobMode()), "'" + request.getFilter().toUpperCase(Locale.ROOT).replaceAll("\\s*,\\s*", "','") + "'");
		}
		// Each expression becomes its own metadata_filter call under the given filter name.
		expressions(block, binds, "SCHEMA_EXPR", request.getSchemaExpressions());
		expressions(block, binds, "NAME_EXPR", request.getNameExpressions());
		expressions(block, binds, "TABLESPACE_EXPR", request.getTablespaceExpressions());
		// Remaps are applied only to imports and are ignored for exports.
		if ("IMPORT".equals(request.getOperation()) && request.getRemapSchemas() != null) {
			for (RemapSchema remap : request.getRemapSchemas()) {
				block.append("  dbms_datapump.metadata_remap(handle => h, name => 'REMAP_SCHEMA', old_value => ?, value => ?);\n");
				binds.addAll(Arrays.asList(remap.getSource(), remap.getTarget()));
			}
		}
		// All binds are set as strings, so the numbers are converted back with to_number inside
		// the block.
		block.append("  dbms_datapump.set_parameter(handle => h, name => 'KEEP_MASTER', value => to_number(?));\n");
		binds.add(String.valueOf(request.getKeepMaster()));
		block.append("  dbms_datapump.set_parallel(handle => h, degree => to_number(?));\n");
		binds.add(String.valueOf(request.getThreads()));
		// detach releases the handle while the started job keeps running, which is why doPost can
		// answer at once.
		block.append("  dbms_datapump.start_job(handle => h);\n  dbms_datapump.detach(handle => h);\nend;");
		return block.toString();
	}

	// A null list adds nothing.
	private static void expressions(StringBuilder block, List<String> binds, String filter, List<MetadataFilterExpression> expressions) {
		if (expressions != null) {
			for (MetadataFilterExpression expression : expressions) {
				filter(block, binds, filter, expression.getExpression());
			}
		}
	}

	private static void filter(StringBuilder block, List<String> binds, String filter, String value) {
		// A null filter name or value adds no call and no binds, keeping placeholders and binds in
		// step.
		if (filter != null && value != null) {
			block.append("  dbms_datapump.metadata_filter(handle => h, name => ?, value => ?);\n");
			binds.addAll(Arrays.asList(filter, value));
		}
	}

	// A simple name: a letter followed by up to 127 letters, digits, _, $ or #, so 128 characters
	// at most.
	private static final String NAME = "[A-Za-z][A-Za-z0-9_$#]{0,127}";
	private static final List<String> OPERATIONS = Arrays.asList("EXPORT", "IMPORT");
	private static final List<String> JOB_MODES = Arrays.asList("FULL", "SCHEMA", "TABLE", "TABLESPACE", "TRANSPORTABLE");
	// TRANSPORTABLE uses TABLESPACE_LIST like TABLESPACE, and FULL has no list.
	private static final Map<String, String> FILTER_LISTS = Map.of("SCHEMA", "SCHEMA_LIST", "TABLE", "NAME_LIST",
			"TABLESPACE", "TABLESPACE_LIST", "TRANSPORTABLE", "TABLESPACE_LIST");
	private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	// transient keeps the mapper out of the servlet's serialized form.
	private final transient ObjectMapper jsonMapper;
}
