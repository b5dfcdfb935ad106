package oracle.dbtools.rest.resource.generator.mle;

import java.io.IOException;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.jdbc.ClobReader;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.core.io.StreamCopy;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorSQLDependencies;
import oracle.dbtools.rest.resource.generator.error.MLEException;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.generator.mle.definitions.ORDSBinds;
import oracle.dbtools.rest.resource.generator.mle.mutators.Mutator;
import oracle.dbtools.rest.resource.generator.mle.requests.JSONRequests;
import oracle.dbtools.rest.resource.generator.mle.wrappers.PLSQLMLEWrapper;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;

/**
 *
 * MLEGeneratorBase
 *
 * Common base class for all MLE resource generators. An instance of this class can be used to enable execution of mle resource source
 * targeted to the database.
 *
 */
public class MLEGeneratorBase
		implements ResourceGenerator {
	/**
	 * Logger for diagnostics; MLE standard output also goes here, at info or fine depending on
	 * printDebugToScreen.
	 */
	protected final Log log;

	/**
	 * Connection from the SQL dependencies; used for the version check and the final commit.
	 */
	protected final Connection conn;

	protected final JDBCResources jdbc;

	protected final HttpRequests requests;

	protected final Mutator mutator;

	protected final PLSQLMLEWrapper plsqlWrapper;

	protected final JSONRequests jsonRequests;

	/**
	 * When true, each line of MLE standard output is logged at info instead of fine.
	 */
	protected final boolean printDebugToScreen;

	public static final String REQUEST_OFFSET = "offset";

	public static final String REQUEST_LIMIT = "limit";

    public static final String STD_OUTOUT_RESPONSE_HEADER = "X-ORDS_MLE_DEBUG";

    private static final String LOG_PREFIX = "[ORDS MLE]";

    /**
     * Databases with a major version below this get a 404 instead of MLE execution.
     */
    private static final int MININUM_DB_COMPATIBLE_VERSION = 23;

    /**
     * Page size handed to the builder only to satisfy it; the strategy set alongside it disables
     * pagination.
     */
    private static final int DEFAULT_PAGINATION_ITEMS = 25;

	MLEGeneratorBase(JDBCResources jdbc, Log log, ResourceGeneratorSQLDependencies sqlDeps, HttpRequests requests,
			Mutator mutator, PLSQLMLEWrapper plsqlWrapper, JSONRequests jsonRequests, boolean printDebugToScreen) {
		this.conn = sqlDeps.conn;
		this.jdbc = jdbc;
		this.log = log;
		this.requests = requests;
		this.mutator = mutator;
		this.plsqlWrapper = plsqlWrapper;
		this.jsonRequests = jsonRequests;
		this.printDebugToScreen = printDebugToScreen;
	}

	@Override
	public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// The resource is reported as not found, not as an error, so older databases look as if it
		// does not exist.
		if (!isDBVersionCompatible()) {
			log.finest("MLE resource invoked on incompatible DB version");
			throw new NotFoundException(new Reason[0]);
		}

		// Mutate the source of the handler to provide custom per-language wrapping
		String mutatedLanguageSnippet = mutator.getWrappedSource(metadata);

		// The wrapped snippet is logged again in addBuiltINParameters, so it appears twice at
		// finest.
		log.finest(mutatedLanguageSnippet);


        // wrap language snippet into JS/TS anonymous block using PL/SQL wrapper
		ResourceGeneratorMetadata specificMetadata = plsqlWrapper.wrap(metadata);

		// Apply any changes to the request that are required by the resource metadata
		HttpServletRequestBuilder mutatedRequestBuilder = requests.modify(request);
		// Removal must come before addBuiltINParameters so a client cannot supply its own values
		// for the built-in binds.
		removeBuiltINParametersFromRequest(mutatedRequestBuilder);

		// Add the built-in parameters needed to service the resource
		addBuiltINParameters(mutatedRequestBuilder, request, metadata, mutatedLanguageSnippet);

		// The internal invocation of the wrapped block is always issued as a GET
		mutatedRequestBuilder.method("GET");

		// Any pagination strategy on the PL/SQL handler itself will be ignored (as it should be).
		// The pagination values from the request are passed along as raw parameters to the
		// underlying mle handler, which may use them as it sees fit
		ResourceGeneratorMetadata mutatedMetadataNoPagination = specificMetadata.modify()
				.pagination(DEFAULT_PAGINATION_ITEMS, PaginationStrategy.NOT_PAGINATED).build();

		// Get the mutated request with builtin parameter set
		HttpServletRequest mutatedRequest = mutatedRequestBuilder.build();

		// Process request through wrapped PL/SQL
		processMLERequest(mutatedRequest, mutatedMetadataNoPagination, response);

		// The response is fully written and flushed by processMLERequest, so nothing remains to do
		// here.
		return;
	}

	/**
	 * Returns true when the version cannot be read: a SQLException is only logged, and execution
	 * goes ahead.
	 */
	protected boolean isDBVersionCompatible() {
		boolean isCompatible = true;

		try {
			int dbMajorVersion = conn.getMetaData().getDatabaseMajorVersion();

			// Example: a 19 connection is rejected, while 23 and later pass.
			if (dbMajorVersion < MININUM_DB_COMPATIBLE_VERSION)
				isCompatible = false;

		} catch (SQLException e) {
			log.warning(e);
		}

		return isCompatible;
	}

	protected void processMLERequest(HttpServletRequest mutatedRequest, ResourceGeneratorMetadata specificMetadata,
			HttpServletResponse response) throws IOException {
		// The call is closed by try-with-resources after the out binds have been read and copied
		// into strings.
		try (BindableCall call = jdbc.call(specificMetadata, mutatedRequest)) {
			BindableCallResults results = call.execute();

			// Obtain CallResults
			JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(specificMetadata, results);

			// Obtain out bind values
			BindOutValues outValues = getOutBindValues(outbound);

			// An empty string counts as no output, so blank runs write nothing to the log.
			boolean containsOutput = outValues.stdOutput != null && !outValues.stdOutput.isEmpty();

			// The MLE standard output is not part of the response, it is written to the log instead
			if (containsOutput) {
                log(outValues.stdOutput);
			}

			// Any non-empty error stack aborts the request before the status, type or body are
			// set, and skips the commit.
			if (containsUserDefinedError(outValues.jsErrorStack)) {
				throw MLEException.userDefinedResourceJSError(outValues.jsErrorStack);
			}

			response.setContentType(outValues.responseContentType);
			response.setStatus(outValues.responseStatus);
			// The encoding is fixed to UTF-8 to match the bytes written on the next line, whatever
			// charset the content type names.
			response.setCharacterEncoding("UTF-8");
			response.getOutputStream().write(outValues.bodyOutput.getBytes("UTF-8"));
			response.flushBuffer();

			// If it's not in a session-less transaction, it should be auto-committed at this point
			if(mutatedRequest.getAttribute("x-ords-sessionless-transaction-id") == null) {
				// Commit only when no session-less transaction is attached; otherwise the
				// transaction stays open for that flow.
				conn.commit();
			}

		} catch (SQLException e) {
			// SQL failures, including from the commit, become generator errors; nothing is rolled
			// back here.
			throw ResourceGeneratorErrors.getInstance().handle(e);
		}
	}

	/**
	 * Expects a non-null string; getOutBindValues turns an absent error stack into "".
	 */
	private boolean containsUserDefinedError(String JsStack) {
	    return JsStack.length() > 0 ;
	}

	protected void addBuiltINParameters(HttpServletRequestBuilder mutatedRequestBuilder, HttpServletRequest request,
			ResourceGeneratorMetadata metadata, String mutatedMLESourceSnippet) throws IOException {
		// Absent values become "" so every built-in IN bind is always bound to a string, never
		// left out.
		String currentUser = request.getRemoteUser() != null ? request.getRemoteUser() : "";
		PaginationContext paginationContextFromRequest = (PaginationContext)request.getAttribute("oracle.dbtools.plugin.api.pagination.PaginationContext");
		String offset = request.getParameter(REQUEST_OFFSET) != null ? request.getParameter(REQUEST_OFFSET) : "" ;
		String limit = request.getParameter(REQUEST_LIMIT) != null ? request.getParameter(REQUEST_LIMIT) : "" ;
		// A pagination context on the request wins over raw offset and limit parameters. Example:
		// limit=10 in the query with a context limit of 25 passes "25".
		if ( paginationContextFromRequest!=null) {
			limit = Long.valueOf(paginationContextFromRequest.limit()).toString() ;
			offset = Long.valueOf(paginationContextFromRequest.itemOffset()).toString() ;
		}
		String contentType = request.getContentType() != null ? request.getContentType() : "";
		String uri = request.getPathInfo() != null ? request.getPathInfo() : "";
		// Reads the whole request body into memory; the stream is consumed and cannot be read
		// again afterwards.
		String body = StreamCopy.string(request.getInputStream());
		String queryParameters = jsonRequests.getSerializedJSONParameters(request);
		String uriParameters = jsonRequests.getSerializedURIParameters(request, metadata);

		log.finest(mutatedMLESourceSnippet);

		// Parameter names are the lower-cased enum names so they match the parameters declared by
		// PLSQLMLEWrapper.
		mutatedRequestBuilder.addParameter(ORDSBinds.L_ORDS_SOURCE.toLowerCase(), mutatedMLESourceSnippet);
		mutatedRequestBuilder.addParameter(ORDSBinds.L_CURRENT_USER.toLowerCase(), currentUser);
		mutatedRequestBuilder.addParameter(ORDSBinds.L_OFFSET.toLowerCase(), offset);
		mutatedRequestBuilder.addParameter(ORDSBinds.L_LIMIT.toLowerCase(), limit);
		mutatedRequestBuilder.addParameter(ORDSBinds.L_CONTENT_TYPE.toLowerCase(), contentType);
		mutatedRequestBuilder.addParameter(ORDSBinds.L_URI.toLowerCase(), uri);
		mutatedRequestBuilder.addParameter(ORDSBinds.L_ORDS_BODY.toLowerCase(), body);
		mutatedRequestBuilder.addParameter(ORDSBinds.L_ORDS_QPARAMS.toLowerCase(), queryParameters);
		mutatedRequestBuilder.addParameter(ORDSBinds.L_ORDS_URIPARAMS.toLowerCase(), uriParameters);

	}

	/**
	 * Removes any values for the built-in ORDS bind parameters from the request.
	 *
	 * @param mutatedRequestBuilder
	 */
	protected void removeBuiltINParametersFromRequest(HttpServletRequestBuilder mutatedRequestBuilder) {
		// Clears every bind name, including the out binds, not just the input ones.
		for (ORDSBinds bind : ORDSBinds.values()) {
			mutatedRequestBuilder.removeParameter(bind.toLowerCase());
		}
	}

	/**
	 * Null or empty output is ignored.
	 */
	protected void log(String mleStandardOutput) {

			if (mleStandardOutput != null && !"".equals(mleStandardOutput) ) {
				decorateLog(mleStandardOutput);
			}
	}

	/**
	 * Logs each line of the MLE standard output with a prefix
	 *
	 * @param mleStandardOutput
	 */
	private void decorateLog(String mleStandardOutput) {
		// Splits on any line break sequence (\R), so CRLF, LF and CR all give one log line each.
		Arrays.stream(mleStandardOutput.split("\\R")).forEach(line -> {
			String prefixedLine = LOG_PREFIX + line ;

			if(printDebugToScreen) {
				log.info(prefixedLine);
			} else {
				log.fine(prefixedLine);
			}
		});
	}

	/**
	 * Reads the out binds of the call into plain strings. An absent CLOB becomes "", and an absent
	 * content type becomes JSON.
	 */
	private BindOutValues getOutBindValues(JDBCResourcesProvider.CallResults outbound) throws IOException {
		// Process outbound variables from entrypoint
		Integer responseStatus = 200;
		String bodyOutput = "";
		String stdOutput = "";
		String jsErrorStack = "";
		String responseContentType = "";

		try (Reader jsStdOutReader = (ClobReader) outbound.parameters().get(ORDSBinds.L_ORDS_STD_OUT.toLowerCase());
				Reader jsBodyReader = (ClobReader) outbound.parameters().get(ORDSBinds.L_BODY_OUT.toLowerCase());
				Reader ctypeReader = (ClobReader) outbound.parameters().get(ORDSBinds.L_CONTENT_TYPE_OUT.toLowerCase());
				Reader jsErrorStackReader = (ClobReader) outbound.parameters()
						.get(ORDSBinds.L_ORDS_JS_ERROR_STACK.toLowerCase());) {
			// No default applies to the status; if the bind is absent it is null, and setStatus
			// would fail unboxing it.
			responseStatus = (Integer) outbound.parameters().get(ORDSBinds.L_STATUS_OUT.toLowerCase());
			jsErrorStack = (jsErrorStackReader == null) ? "" : StreamCopy.string(jsErrorStackReader);
			bodyOutput = (jsBodyReader == null) ? "" : StreamCopy.string(jsBodyReader);
			stdOutput = (jsStdOutReader == null) ? "" : StreamCopy.string(jsStdOutReader);
			responseContentType = (ctypeReader == null) ? ContentTypes.JSON.mediaType()
					: StreamCopy.string(ctypeReader);
		}
		return new BindOutValues(responseStatus, bodyOutput, stdOutput, jsErrorStack, responseContentType);
	}



	/**
	 * Holds the out binds after they have been copied out of the call results.
	 */
	record BindOutValues(Integer responseStatus, String bodyOutput, String stdOutput, String jsErrorStack,
			String responseContentType) {
	}

}
