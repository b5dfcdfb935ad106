/*
 * Implements the catalog, provision and deprovision calls of the Open Service Broker API for the
 * pool the request is mapped to. Every call first needs a version 2 X-Broker-API-Version header;
 * provision and deprovision then need the service and plan ids the catalog gives for this pool.
 * The catalog is a template rendered with the subclass's tokens, provisioning is handed to the
 * subclass once the request is parsed and checked, and deprovisioning drops the instance's
 * pluggable database here. When excludePool is set the catalog is empty and every service and plan
 * id is refused.
 */
package oracle.dbtools.dbapi.openservicebroker;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.tash.TashTemplates;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.util.ParameterValidateHelper;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.PreConditionFailedException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorConnections;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;

/**
 * An Open Service Broker (API version 2) over the database of a pool: its catalog, and the
 * provisioning and deprovisioning of service instances. Each service instance is a pluggable
 * database, named after the instance. A subclass provisions, and says where the catalog is and
 * what its tokens are.
 */
public abstract class AbstractOpenServiceBroker extends HttpServlet {

	private static final long serialVersionUID = 5473318326711458232L;

	/**
	 * excludePool leaves the pool out of the broker: an empty catalog and no accepted service or
	 * plan ids.
	 */
	protected AbstractOpenServiceBroker(Log log, PathTemplates pathTemplates, ClassLoaderResources classLoaderResources,
			ObjectMapper jsonMapper, URLMappingTargetIdentifier targetIdentifier, TashTemplates tashTemplates,
			IOStreams streams, ResourceGeneratorConnections connection, boolean excludePool) {
		this.log = log;
		this.pathTemplates = pathTemplates;
		this.classLoaderResources = classLoaderResources;
		this.jsonMapper = jsonMapper;
		this.targetIdentifier = targetIdentifier;
		this.tashTemplates = tashTemplates;
		this.streams = streams;
		this.connection = connection;
		this.excludePool = excludePool;
	}

	/**
	 * Provisions the service instance the request asks for, and answers it.
	 */
	protected abstract void provision(ProvisioningRequest provisioningRequest, HttpServletResponse resp);

	/**
	 * The class loader resource of the catalog, a template of the tokens.
	 */
	protected abstract String staticCatalogPath();

	/**
	 * The tokens of the catalog of the pool: service_id and plan_id among them.
	 */
	protected abstract Map<String, String> tokens(String encodedPoolIdentifier);

	/**
	 * The connection the service instances are provisioned and deprovisioned with.
	 */
	Connection connection() {
		// Asked of the injected connections at each call; exists, doDelete and the subclass's
		// provisioning all go through here.
		return connection.getConnection();
	}

	/**
	 * Answers with the status and the body as JSON.
	 */
	void respond(HttpServletResponse resp, int status, Object body) {
		try {
			resp.setStatus(status);
			resp.setContentType(ContentTypes.JSON.mediaType());
			jsonMapper.writeValue(resp.getOutputStream(), body);
		} catch (IOException e) {
			// A failure writing the body becomes InternalServerException, so callers need not
			// handle IOException.
			throw new InternalServerException(e);
		}
	}

	/**
	 * The name of the pluggable database of a service instance: the instance id without its
	 * dashes, after a letter, as long as a database name may be.
	 */
	static String databaseName(String instanceId) {
		// Example: instance id 123e4567-e89b-12d3-a456-426614174000 loses its dashes to give 32
		// characters; OSB plus those is 35, cut to the first 30, OSB123E4567E89B12D3A4564266141. A
		// short id ab gives OSBAB, and an empty id or one with other characters fails as an
		// invalid instance_id.
		String hex = instanceId.replace("-", "").toUpperCase();
		if (!hex.matches("[A-Z0-9_]+")) {
			throw invalid("instance_id");
		}
		return ("OSB" + hex).substring(0, Math.min(30, hex.length() + 3));
	}

	static BadRequestException invalid(String parameter) {
		return ParameterValidateHelper.error(DBAPIMessages.InvalidParameter, parameter);
	}

	/**
	 * The catalog of the services of the pool, none when the pool is left out of the broker.
	 */
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		// The version check comes first, so a request without a version 2 header gets 412 even
		// when the pool is excluded.
		checkVersion(req);
		if (excludePool) {
			respond(resp, HttpServletResponse.SC_OK, Collections.singletonMap("services", Collections.emptyList()));
			return;
		}
		Resource catalog = classLoaderResources.get(staticCatalogPath());
		// The catalog resource is read as text and rendered with the pool's tokens; the result is
		// already JSON, so its UTF-8 bytes are written out as they are rather than through the
		// mapper.
		String text = tashTemplates.template(streams.asString(catalog.inputStream()), staticCatalogPath()).render(tokens());
		resp.setStatus(HttpServletResponse.SC_OK);
		resp.setContentType(ContentTypes.JSON.mediaType());
		resp.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Provisions a service instance of a service and plan of the catalog.
	 */
	@Override
	protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		checkVersion(req);
		ProvisioningRequest provisioningRequest;
		try {
			provisioningRequest = jsonMapper.readValue(req.getInputStream(), ProvisioningRequest.class);
		} catch (IOException e) {
			// A body that is not valid JSON for ProvisioningRequest becomes a 400 carrying the
			// parser's message.
			throw new BadRequestException(e, Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
					DBAPIMessages.InvalidFormatException, "Invalid request parameters", new Object[] { e.getMessage() })));
		}
		// A body holding the JSON literal null parses to null and is reported as a missing
		// service_id.
		if (provisioningRequest == null) {
			throw missing("service_id");
		}
		checkServiceAndPlan(provisioningRequest.getServiceId(), provisioningRequest.getPlanId());
		// The instance id always comes from the path, replacing any the body carried; provisioning
		// derives the database name from it.
		provisioningRequest.setInstanceId(instanceId(req));
		provision(provisioningRequest, resp);
	}

	/**
	 * Deprovisions a service instance: drops its pluggable database. An instance that does not
	 * exist is gone.
	 */
	@Override
	protected void doDelete(HttpServletRequest req, HttpServletResponse resp) {
		checkVersion(req);
		// On deprovision the service and plan ids come as query parameters, not in a body.
		checkServiceAndPlan(req.getParameter("service_id"), req.getParameter("plan_id"));
		String name = databaseName(instanceId(req));
		try {
			// An instance whose database is absent answers 410 with an empty object, and no SQL
			// runs beyond the count.
			if (!exists(name)) {
				respond(resp, HttpServletResponse.SC_GONE, Collections.emptyMap());
				return;
			}
			try (PreparedStatement stmt = connection().prepareCall(DROP)) {
				stmt.setString(1, name);
				stmt.execute();
			}
			log.info("Deprovisioned the service instance: " + name);
			respond(resp, HttpServletResponse.SC_OK, Collections.emptyMap());
		} catch (SQLException e) {
			throw new BadRequestException(e, Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
					DBAPIMessages.ERROR_PROCESSING_REQUEST, "Invalid request parameters", new Object[] { e.getMessage() })));
		}
	}

	/**
	 * Whether the pluggable database of a service instance exists.
	 */
	boolean exists(String name) throws SQLException {
		// The name is compared exactly as given; databaseName always yields it in uppercase.
		try (PreparedStatement stmt = connection().prepareStatement("select count(*) from v$pdbs where name = ?")) {
			stmt.setString(1, name);
			try (ResultSet rs = stmt.executeQuery()) {
				return rs.next() && rs.getInt(1) > 0;
			}
		}
	}

	private Map<String, String> tokens() {
		// String.valueOf turns a null pool into the text null. The pool is base64url-encoded
		// without padding, so what the subclass gets holds only letters, digits, - and _.
		String pool = targetIdentifier.id().pool();
		return tokens(Base64.getUrlEncoder().withoutPadding().encodeToString(String.valueOf(pool).getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The platform names the version of the broker API it speaks; this broker speaks version 2.
	 */
	private void checkVersion(HttpServletRequest req) {
		String version = req.getHeader(API_VERSION_HEADER);
		if (version == null) {
			throw new PreConditionFailedException(Reason.reason("header", new TranslatableMessage(DBAPIMessages.class,
					DBAPIMessages.MISSING_REQUIRED_HEADER, "Missing header", new Object[] { API_VERSION_HEADER })));
		}
		// Only the start is checked after trimming: 2.0 and 2.14 pass, while 3.0 or a bare 2
		// answer 412.
		if (!version.trim().startsWith("2.")) {
			throw new PreConditionFailedException(Reason.reason("header", new TranslatableMessage(DBAPIMessages.class,
					DBAPIMessages.INVALID_HEADER, "Invalid header", new Object[] { API_VERSION_HEADER, version })));
		}
	}

	private void checkServiceAndPlan(String serviceId, String planId) {
		if (serviceId == null) {
			throw missing("service_id");
		}
		if (planId == null) {
			throw missing("plan_id");
		}
		// With the pool excluded the token map is empty, so any id, being non-null by now, fails
		// the comparison as invalid.
		Map<String, String> tokens = excludePool ? Collections.emptyMap() : tokens();
		// The ids must equal the catalog's exactly; a missing id is reported before a wrong one,
		// and service_id before plan_id.
		if (!Objects.equals(serviceId, tokens.get("service_id"))) {
			throw invalid("service_id");
		}
		if (!Objects.equals(planId, tokens.get("plan_id"))) {
			throw invalid("plan_id");
		}
	}

	private String instanceId(HttpServletRequest req) {
		return pathTemplates.matchedTemplate(req).parameters().get("instance_id");
	}

	private static BadRequestException missing(String parameter) {
		return ParameterValidateHelper.error(DBAPIMessages.MISSING_REQUIRED_PARAMETER, parameter);
	}

	private static final String API_VERSION_HEADER = "X-Broker-API-Version";
	/**
	 * The bound name must pass dbms_assert.simple_sql_name before it is joined into the DDL, else
	 * the block raises an error. The database is closed on all instances first, since an open
	 * pluggable database cannot be dropped, and its datafiles are removed with it.
	 */
	private static final String DROP = "declare\n"
			+ "  name varchar2(128) := dbms_assert.simple_sql_name(?);\n"
			+ "begin\n"
			+ "  execute immediate 'alter pluggable database ' || name || ' close immediate instances = all';\n"
			+ "  execute immediate 'drop pluggable database ' || name || ' including datafiles';\n"
			+ "end;";

	private final transient ResourceGeneratorConnections connection;
	/**
	 * Not transient, unlike the injected services, so it is kept if the servlet is serialized.
	 */
	private final boolean excludePool;
	private final transient Log log;
	private final transient PathTemplates pathTemplates;
	private final transient ClassLoaderResources classLoaderResources;
	private final transient ObjectMapper jsonMapper;
	private final transient URLMappingTargetIdentifier targetIdentifier;
	private final transient TashTemplates tashTemplates;
	private final transient IOStreams streams;
}
