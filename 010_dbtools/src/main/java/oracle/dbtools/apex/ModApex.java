/*
 * Serves PL/SQL gateway requests: canDispatch claims any request PLSQLRequests recognises, and
 * service checks cross-origin rules, wraps the response and routes by HTTP method. Each GET, HEAD,
 * POST or OPTIONS handler first calls initCtx, which builds a ModApexContext and stores it under
 * the CTX attribute on a modified request; the rest of the flow reads it back through ctx(req),
 * and try-with-resources closes it when the handler ends. The context's OWA is initialised,
 * Security authenticates and validates the target procedure, pre-process hooks may take over, and
 * handleRequest executes the procedure, copies its headers and writes the page. Failures leave as
 * typed HTTP exceptions, because the response wrapper refuses sendError.
 */
package oracle.dbtools.apex;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.dbtools.apex.hooks.IProcessor;
import oracle.dbtools.apex.hooks.ProcessorRegistry;
import oracle.dbtools.apex.security.Security;
import oracle.dbtools.apex.security.ValidatedProceduresCache;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.ApexAvailability;
import oracle.dbtools.common.config.db.EnvironmentDescriptor;
import oracle.dbtools.common.headers.IgnoredResponseHeaders;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchableResourceType;
import oracle.dbtools.http.ContentDisposition;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.cors.CrossOriginRequests;
import oracle.dbtools.http.cors.CrossOriginSharingConstraints;
import oracle.dbtools.http.dispatch.PriorityDispatchScore;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServiceUnavailableException;
import oracle.dbtools.http.plsql.PLSQLRequests;
import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.listener.icap.InfectedFileException;
import oracle.dbtools.listener.icap.UnavailableException;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.plugin.api.http.annotations.PreHookPolicy;
import oracle.dbtools.plugin.api.http.annotations.PreHookSupport;
import oracle.dbtools.plugin.api.logging.Log;

import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * {@code ModApex} is the servlet providing the PL/SQL gateway. It handles
 * GET, HEAD, POST and OPTIONS requests.
 */
@Provides(DispatchableServlet.class)
@PreHookSupport(PreHookPolicy.DISABLE)
@Priority(Integer.MAX_VALUE)
public class ModApex extends HttpServlet implements DispatchableServlet {

	/**
	 * Comma-delimited origins from security.externalSessionTrustedOrigins, null when unset;
	 * PLSQLDispatchScore turns them into CORS rules for each request.
	 */
	private final String allowedOrigins;
	private final SecureConfiguration conf;
	private final Connection conn;
	private static final boolean COMPRESS = false;
	private final CrossOriginRequests cors;
	/**
	 * Request attribute key under which initCtx stores the per-request ModApexContext.
	 */
	public static final String CTX = "apex.ctx";
	/**
	 * Error code from OWA execution that handleRequest turns into a 400 for wrong arguments.
	 */
	private static final int INCORRECT_ARGUMENTS = 306;
	private final Log log;
	private final HttpRequests requests;
	private final ValidatedProceduresCache validatedProcedureCache;
	private final EnvironmentDescriptor environmentDescriptor;
	private final OWAProcedures owaProceduresCache;
	private static final long serialVersionUID = 5890874979645864673L;
	/**
	 * Error code from OWA or Security for an undeclared procedure; handleRequest and
	 * validateRequest both turn it into not found.
	 */
	private static final int UNDECLARED_PROCEDURE = 201;

	@Inject
	public ModApex(final Log log, final HttpRequests requests, final CrossOriginRequests cors,
			final SecureConfiguration conf, final ValidatedProceduresCache validatedProcedureCache,
			final OWAProcedures owaProceduresCache, final @Named("plsql") Connection conn,
			final @Optional @Named("security.externalSessionTrustedOrigins") String allowedOrigins,
			final EnvironmentDescriptor environmentDescriptor) {
		this.log = log;
		this.requests = requests;
		this.cors = cors;
		this.conf = conf;
		this.validatedProcedureCache = validatedProcedureCache;
		this.conn = conn;
		this.owaProceduresCache = owaProceduresCache;
		this.allowedOrigins = allowedOrigins;
		this.environmentDescriptor = environmentDescriptor;
	}

	@Override
	public DispatchScore canDispatch(final ServletRequest request) {
		// A fresh score for each matching request carries the configured origins, which
		// validateCorsPolicy checks in service.
		if (PLSQLRequests.matches(request)) return new PLSQLDispatchScore(allowedOrigins);

		return DispatchScore.CANNOT_DISPATCH;
	}

	@Override
	public void service(final DispatchScore score, final ServletRequest request,
			final ServletResponse response)
					throws ServletException, IOException {
		// Runs before any context is created, so a rejected cross-origin request never reaches
		// initCtx.
		validateCorsPolicy(score, request);
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		// All handlers get this wrapper, which filters added headers and refuses sendError.
		resp = new DefaultServletResponseWrapper(log, resp);

		String method = req.getMethod();
		if ("GET".equalsIgnoreCase(method)) {
			this.doGet(req, resp);
		} else if ("POST".equalsIgnoreCase(method)) {
			this.doPost(req, resp);
		} else if ("HEAD".equalsIgnoreCase(method)) {
			// HEAD is served like GET; handleRequest skips writing the body
			this.doGet(req, resp);
		} else if ("OPTIONS".equalsIgnoreCase(method)) {
			this.handleOptions(req, resp);
		} else {
			// Any other method is refused with 405, listing the four supported methods.
			throw new MethodNotAllowedException("GET", "HEAD", "OPTIONS", "POST");
		}
	}

	protected void
	doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
		// The returned request carries the context attribute and the original does not, so req
		// must be replaced before ctx(req) is used.
		req = this.initCtx(req, resp);
		try (ModApexContext ctx = this.ctx(req)) {
			ctx.getOWA().init(req);
			final Security sec = new Security(ctx);
			if (!this.authenticateRequest(ctx, sec)) return;

			if (!this.validateRequest(ctx, sec)) return;

			// Processing the request
			if (ProcessorRegistry.preProcess(ctx(req)) == IProcessor.STATUS.HANDLED) return;

			// Reached only after authentication, validation and a pre-process hook that did not
			// handle the request.
			this.handleRequest(req, resp);
		}
	}

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		req = initCtx(req, resp);
		try (ModApexContext ctx = ctx(req)) {
			ctx(req).getOWA().init(req);
			final Security sec = new Security(ctx);

			// Processing the request
			if (ProcessorRegistry.preProcess(ctx(req)) == IProcessor.STATUS.HANDLED) return;
			try {
				// Unlike GET, the pre-process hook runs and multipart uploads are loaded before
				// authentication and validation.
				if (ServletFileUpload.isMultipartContent(req)) {
					final FileUpload uploader = new FileUpload(ctx);
					try {
						// An upload failure goes to ctx.handleError, and processing still
						// continues to authentication.
						uploader.loadFiles();
					} catch (final FileUploadException e) {
						ctx.handleError(e);
					}
				}
				if (!this.authenticateRequest(ctx, sec)) return;

				if (!this.validateRequest(ctx, sec)) return;

				this.handleRequest(req, resp);
			} catch (InfectedFileException e) {
				// An upload reported as infected becomes a 400 on the request body, using
				// ModApex_0 with English fallback text.
				throw new BadRequestException(e, Reason.reason("body",
						new TranslatableMessage(ApexMessages.class, ApexMessages.ModApex_0,
								"File Infected.", new Object[0])));
			} catch (UnavailableException e) {
				// Unavailability inside the inner try maps to 503 with SERVER_ERROR detail.
				throw new ServiceUnavailableException(ServiceUnavailableException.SERVER_ERROR, e);
			}
		} catch (UnavailableException e) {
			// Raised outside the inner try, it maps to 503 without the SERVER_ERROR detail.
			throw new ServiceUnavailableException(e);
		}
	}

	/**
	 * Returns true whenever Security.authenticateRequest returns normally;
	 * UnsupportedCallbackException becomes a 500.
	 */
	private boolean authenticateRequest(ModApexContext ctx, Security sec) throws IOException {
		try {
			sec.authenticateRequest();
			return true;
		} catch (UnsupportedCallbackException e) {
			throw new InternalServerException(e);
		}
	}

	private void close(ModApexContext ctx) {
		if (!ctx.isClosed())
			Closeables.close(ctx);
		ctx = null;
	}

	/**
	 * Reads the context stored by initCtx; a request that did not come from initCtx has no such
	 * attribute.
	 */
	private ModApexContext ctx(final HttpServletRequest req) {
		return (ModApexContext) req.getAttribute(CTX);
	}

	private void handleOptions(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		req = initCtx(req, resp);
		try (ModApexContext ctx = ctx(req)) {
			ctx.getOWA().init(req);
			final Security sec = new Security(ctx);

			if (!this.authenticateRequest(ctx, sec)) return;

			if (!this.validateRequest(ctx, sec)) return;

			// OPTIONS is answered only after the same authentication and validation as GET, with
			// Allow set to GET, HEAD, OPTIONS, POST and an empty body.
			String allow = Iterables.join(Iterables.iterable("GET", "HEAD", "OPTIONS", "POST"),
					", ");
			resp.setHeader(HttpHeader.ALLOW.text(), allow);
			resp.setContentLength(0);
		}
	}

	private void handleRequest(final HttpServletRequest req, final HttpServletResponse resp)
			throws IOException {

		// HEAD shares the GET path; this flag later suppresses only the body write, so headers and
		// status still match GET.
		final boolean isHead = "HEAD".equalsIgnoreCase(req.getMethod());
		final ModApexContext ctx = ctx(req);
		ctx.startTimer("handleRequest");

		OWAResults results = null;
		// Checks, without rejecting, that the OAM user's tenant appears in Host: user t1.u gives
		// tenant t1, and Host must contain -t1. or three severe lines are logged. A user with no
		// dot, or one starting with a dot, skips the check.
		if (req.getHeader("HTTP_OAM_REMOTE_USER") != null) {
			String tenant = req.getHeader("HTTP_OAM_REMOTE_USER");
			String host = req.getHeader("Host");
			if (tenant.indexOf(".") > 0) {
				// the tenant is the part of the user before the first dot
				tenant = tenant.substring(0, tenant.indexOf("."));

				if (host.indexOf("-" + tenant + ".") == -1) {
					log.severe("\n\n **** USER NOT AUTHENTICATED TO THE CORRECT DOMAIN\n\n");
					log.severe("USER:" + req.getHeader("HTTP_OAM_REMOTE_USER"));
					log.severe("HOST:" + req.getHeader("Host"));
				}
			}
		}
		try {
			// A closed context or a failed execute skips fetching the page, so results stays null.
			if (!ctx.isClosed() && ctx.getOWA().execute(req)) {
				try {
					// Extra APEX fields are requested only when the environment reports APEX as
					// available.
					final boolean withApexFields = shouldIncludeApexFields(environmentDescriptor);
					results = ctx.getOWA().getPage(withApexFields);
				} catch (final SQLException e) {
					log.severe(e);
					throw new InternalServerException(e);
				}
			} else if (ctx.getOWA().getErrCode() == UNDECLARED_PROCEDURE) {
				// Code 201 becomes a 404 and 306 a 400; any other failure code throws nothing here
				// and leaves results null, so nothing is written unless a file download is
				// flagged.
				throw new ProcedureNotFoundException(ctx.getProcedureName());
			} else if (ctx.getOWA().getErrCode() == INCORRECT_ARGUMENTS) {
				throw new BadRequestException(Reason.reason("procedure",
						new TranslatableMessage(ApexMessages.class, ApexMessages.ModApex_1,
								"Wrong number or types of arguments in call", new Object[0])));
			}

			if (ctx.isDebug()) ctx.debug("\nGot results length: "
					+ (results == null ? "NULL" : results.getLength()) + "\n");

			// Headers are copied for a page or a file download, and the post-process hook may then
			// take over writing.
			if (results != null || ctx.getOWA().isFileDownload()) {
				HeaderUtils.processHeaders(results, ctx);
				if (ProcessorRegistry.postProcess(ctx, results) != IProcessor.STATUS.HANDLED) {

					if (!ctx.isClosed() && !isHead) {
						// Skipped for HEAD and when the context has already been closed.
						ctx.write(results);
					}
				}
			}
		} finally {
			// Closes the results even when header processing or writing throws.
			Closeables.close(results);
		}
	}

	private HttpServletRequest initCtx(final HttpServletRequest req,
			final HttpServletResponse resp) {
		try {
			ModApexContext ctx = new ModApexContext(log, this.getServletContext(), req, resp, conf,
					validatedProcedureCache, owaProceduresCache, conn);

			// Returns a new request that carries the attribute; callers must use it in place of
			// the one they passed.
			return requests.modify(req).addAttribute(CTX, ctx).build();
		} catch (final UnsupportedEncodingException e) {
			throw new InternalServerException(e);
		} catch (final IOException e) {
			throw new InternalServerException(e);
		}
	}

	private void validateCorsPolicy(DispatchScore score, ServletRequest request) {
		// Only a score that implements CrossOriginSharingConstraints, such as PLSQLDispatchScore,
		// is checked; any other score skips CORS validation.
		if (request instanceof HttpServletRequest && score instanceof CrossOriginSharingConstraints) {
			HttpServletRequest req = (HttpServletRequest) request;
			try {
				this.cors.validateRequest((CrossOriginSharingConstraints) score, req);
			}
			catch (ForbiddenException e) {
				// The rejection is rethrown as the gateway's own CORS exception, carrying the
				// request.
				throw new PLSQLGatewayDoesNotSupportCORSException(request, e);
			}
		}
	}

	/**
	 * Returns true only for a valid request; otherwise it reports through ctx.handleError and then
	 * always throws. Security code 201 or 404 becomes 404, 403 and 400 stay as they are, and
	 * anything else, say 401, becomes 500.
	 */
	private boolean validateRequest(ModApexContext ctx, Security sec) throws IOException {
		if (sec.isValidRequest()) {
			return true;
		}
		int errCode;
		if (sec.getErrorCode() == UNDECLARED_PROCEDURE || sec.getErrorCode() == 404) {
			errCode = 404;
		} else if (sec.getErrorCode() == 403) {
			errCode = 403;
		} else if (sec.getErrorCode() == 400) {
			errCode = 400;
		} else {
			errCode = 500;
		}
		ctx.debug("\nProcedure DENIED with Error code: " + sec.getErrorCode());
		// The text says "is not found" only for 404 and "is not allowed" for every other code.
		ctx.handleError(errCode, "Requested url "
				+ ctx.getHttpServletRequest().getRequestURL().toString()
				+ (errCode == 404 ? " is not found." : " is not allowed."));

		switch (errCode) {
		case 404:
			throw new ProcedureNotFoundException(sec.getProcedureName());
		case 400:
			throw new BadRequestException();
		case 403:
			throw new ProcedureForbiddenException(sec.getProcedureName());
		default:
			throw new InternalServerException();
		}
	}

	/**
	 * Wraps every gateway response so that errors must be raised as exceptions: both sendError
	 * overloads and the two-argument setStatus throw IllegalStateException.
	 */
	private static class DefaultServletResponseWrapper
	extends HttpServletResponseWrapper {

		private final Log log;

		public DefaultServletResponseWrapper(Log log, HttpServletResponse response) {
			super(response);
			this.log = log;
		}

		@Override
		public void
		addHeader(String name, String value) {
			// Headers on the shared ignore list are dropped without notice; Content-Disposition
			// values are normalized, and the change is logged at fine level.
			if (!IgnoredResponseHeaders.getInstance().isIgnored(name)) {
				if (HttpHeader.CONTENT_DISPOSITION.matches(name)) {
					CharSequence normalized = ContentDisposition.normalize(value);
					log.fine("Normalized Content-Disposition from: " + value + " to : "
							+ normalized);
					value = normalized.toString();
				}
				super.addHeader(name, value);
			}
		}

		@Override
		public void flushBuffer() throws IOException {
			super.flushBuffer();
		}

		@Override
		@Deprecated
		public void sendError(int sc) throws IOException {
			throw new IllegalStateException("Raise ServletResponseException instead");
		}

		@Override
		@Deprecated
		public void sendError(int sc, String msg) throws IOException {
			throw new IllegalStateException("Raise ServletResponseException instead");
		}

		@Override
		public void setStatus(int sc) {
			super.setStatus(sc);
		}

		@Override
		@Deprecated
		public void setStatus(int sc, String sm) {
			throw new IllegalStateException("Raise ServletResponseException if reporting an error or setStatus(int) otherwise");
		}
	}

	/**
	 * Dispatch score for PL/SQL requests at priority 0 among user-enabled resources, which also
	 * supplies the CORS rules for validateCorsPolicy.
	 */
	private static final class PLSQLDispatchScore
	extends PriorityDispatchScore
	implements CrossOriginSharingConstraints {
		private final CrossOriginSharingPolicy policy;
		private final Set<String> allowedOrigins;

		public PLSQLDispatchScore(String configuredOrigins) {
			super(DispatchableResourceType.USER_ENABLED_RESOURCE, 0);
			// Origins a,b,* give ALLOW with {a, b}; * alone gives ALLOW with an empty set; no
			// entries give DENY. The LinkedHashSet keeps the configured order and drops
			// duplicates.
			Iterable<String> origins = Iterables.iterable(
					Text.commaDelimited(configuredOrigins));
			int originCount = Iterables.size(origins);
			CrossOriginSharingPolicy policy = CrossOriginSharingPolicy.DENY;
			Set<String> allowedOrigins = new LinkedHashSet<>();
			if (originCount > 0) {
				policy = CrossOriginSharingPolicy.ALLOW;
				for (String origin : origins) {
					if (!"*".equals(origin)) {
						allowedOrigins.add(origin);
					}
				}
			}
			this.policy = policy;
			this.allowedOrigins = allowedOrigins;
		}

		@Override
		public Iterable<String> allowedOrigins() {
			return this.allowedOrigins;
		}

		@Override
		public String dynamicAllowedOriginsSource() {
			// No dynamic origin source is named, so only the configured set applies.
			return null;
		}

		@Override
		public CrossOriginSharingPolicy policy() {
			return this.policy;
		}

		@Override
		public String toString() {
			// Prints only the class label, not the origins or the policy.
			StringBuilder builder = new StringBuilder();
			builder.append("PLSQLDispatchScore");
			return builder.toString();
		}
	}
	/**
	 * False for a null descriptor or for any availability other than AVAILABLE.
	 */
	public static boolean shouldIncludeApexFields(
			final EnvironmentDescriptor environmentDescriptor) {
		return environmentDescriptor != null && environmentDescriptor.getApexAvailability() == ApexAvailability.AVAILABLE;
	}
}
