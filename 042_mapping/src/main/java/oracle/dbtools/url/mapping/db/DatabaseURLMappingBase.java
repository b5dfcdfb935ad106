package oracle.dbtools.url.mapping.db;

import java.io.IOException;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.auth.domain.IdentityDomain;
import oracle.dbtools.auth.domain.IdentityDomainConstraint;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.config.db.ApexAvailability;
import oracle.dbtools.common.config.db.DataSourceIdentifier;
import oracle.dbtools.common.config.db.EnvironmentDescriptor;
import oracle.dbtools.common.config.db.SchemaConnectionFactory;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConfigurationIsTemplateException;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchema;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticatedSchemas;
import oracle.dbtools.common.jdbc.auth.JDBCAuthenticationResult;
import oracle.dbtools.common.jdbc.provider.ConnectionSchemaType;
import oracle.dbtools.common.pools.ConnectionType;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.pools.MaybeInjectable;
import oracle.dbtools.common.pools.NamedConnections;
import oracle.dbtools.common.pools.PoolType;
import oracle.dbtools.common.pools.SchemaIdentifier;
import oracle.dbtools.common.pools.SchemaType;
import oracle.dbtools.common.ucp.JDBCTypes;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.RequestPathSegments;
import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.common.util.TimeDuration;
import oracle.dbtools.common.version.Version;
import oracle.dbtools.conf.ConfigurationSettings;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.http.auth.HttpBasicAuthentication;
import oracle.dbtools.http.auth.HttpBasicChallengeConstraint;
import oracle.dbtools.http.auth.IdentityDomains;
import oracle.dbtools.http.dispatch.DispatcherRequest;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.NotAuthorizedOrNotFoundException;
import oracle.dbtools.http.errors.PlainUnauthorizedException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.errors.SessionlessTransactionException;
import oracle.dbtools.http.errors.UnauthorizedException;
import oracle.dbtools.http.plsql.PLSQLRequests;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.InstanceLocator;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.security.AuthorizationConstraint;
import oracle.dbtools.plugin.api.types.TypeQualifier;
import oracle.dbtools.url.mapping.RequestMapper;
import oracle.dbtools.url.mapping.RequestMappers;
import oracle.dbtools.url.mapping.TargetNotAvailableException;
import oracle.dbtools.url.mapping.URLMapping;
import oracle.dbtools.url.mapping.URLMappingBase;
import oracle.dbtools.url.mapping.URLMappingMessages;
import oracle.dbtools.url.mapping.db.targets.ApexWorkspaceId;
import oracle.dbtools.url.mapping.db.targets.SchemaTarget;
import oracle.dbtools.url.mapping.db.targets.SchemaTargets;
import oracle.dbtools.url.mapping.db.targets.URLMappingTargetIdentifier;
import oracle.jdbc.driver.OracleConnection;
import oracle.ucp.jdbc.LabelableConnection;

public abstract class DatabaseURLMappingBase extends URLMappingBase implements DatabaseURLMapping {

	protected final transient DatabaseURLMappingDependencies deps;
	protected final DataSourceTarget target;
	/**
	 * Holds null, empty or a user name; callers test it with nullOrEmpty, so null and empty both
	 * mean no proxy user.
	 */
	private final AtomicLoader<String> plsqlGatewayUser;
	private final EnvironmentDescriptor environmentDescriptor;

	private final SchemaTarget schema;
	private static final String DEFAULT_PROXY_PLSQL_GATEWAY_USER = "APEX_PUBLIC_USER";
	
	// Key for sessionless transaction
	private static final String TRANSACTION_ID_ATTRIBUTE = "x-ords-sessionless-transaction-id";
	
	// Sessionless transaction error codes
	public static final int TRANSACTION_NOT_FOUND_ERROR = 26218;
	public static final int SESSIONLESS_TRANSACTION_UNSUPPORTED = 26207;

	protected DatabaseURLMappingBase(final DatabaseURLMappingDependencies deps, final RequestMapper mapper, final DataSourceTarget target, final SchemaTarget schema) {
		super(mapper);
		this.deps = deps;
		this.target = target;
		this.schema = schema;
		this.environmentDescriptor = new EnvironmentDescriptor(target);
		// The loader runs through AtomicLoader, so the gateway user is looked up lazily on first
		// get() and not in the constructor.
		this.plsqlGatewayUser = new AtomicLoader<String>(new PlsqlGatewayProxyUserLoader(target, this.environmentDescriptor));
	}

	@Override
	public DatabaseURLMapping child(final String prefix) {
		DatabaseURLMapping child;
		if (prefix == null) {
			return null;
		}
		final RequestMapper mapper = mapper();
		final DataSourceTarget.ResolvedTarget resolved = target.resolve(prefix);
		if (resolved != null) {
			final DataSourceTarget pdbPool = resolved.target();
			final RequestMapper pdbMapper = mapper.modify().basePath(resolved.basePath()).pdbMapping().build();
			final DatabaseURLMapping pdb = modify().mapper(pdbMapper).target(pdbPool).build();
			child = pdb;
		} else if (target.isValid() && target.supportsSchemaResolution()) {
			final Log log = deps.log;
			final SchemaTargets schemas = deps.schemas;
			final String schemaAlias = prefix;

			try {
				// prefix was already checked for null above, so this test never fires.
				if (schemaAlias == null) {
					return null;
				}
				final SchemaTarget schema = schemas.schemaTarget(target(), schemaAlias);
				if (schema == null) {
					return null; // Not a known schema alias
				}
				final RequestMapper schemaMapper = mapper.modify().basePath(schemaAlias).build();
				final SchemaTarget merged = merge(schema(), schema);
				final DatabaseURLMapping schemaMapping = modify().mapper(schemaMapper).schema(merged).build();
				child = schemaMapping;
			} catch (final ConnectionPoolException e) {
				// A target that does not exist is not an error here
				final ServiceUnavailableError error = e.error();
				if (error.isDoesNotExist()) {
					log.finest(e);
					return null;
				}

				// Any other error propagates
				throw new TargetNotAvailableException(e);
			}
		} else {
			child = null;
		}
		return child;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (!(obj instanceof DatabaseURLMappingBase)) {
			return false;
		}
		final DatabaseURLMappingBase other = (DatabaseURLMappingBase) obj;
		// Schema and target compare by equals in addition to the base fields, and hashCode
		// includes the same two fields.
		return Objects.equals(schema, other.schema) && Objects.equals(target, other.target);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Objects.hash(schema, target);
		return result;
	}

	@Override
	public abstract DatabaseURLMappingBase.BuilderBase modify();

	@Override
	public DatabaseURLMapping normalize(ServletRequest request) {
		return resolvePLSQLGatewayCall(this, request);
	}

	@Override
	public URLMapping refresh() {
		final SchemaTarget schema = schema();
		if (schema != null) {
			// Resets to UNKNOWN and clears workspace, base path and keys, so the next resolve
			// looks the schema up again; identity domain and alias are kept.
			final SchemaTarget unknown = schema.modify().schemaType(SchemaType.UNKNOWN).apexWorkspaceIdentifier(null)
					.basePath(null).cryptoKeys(null).build();
			final DatabaseURLMapping refreshed = modify().schema(unknown).build();
			return refreshed;
		}
		return super.refresh();
	}

	@Override
	public URLMapping resolve(final ServletRequest request) throws TargetNotAvailableException {
		final Log log = deps.log;
		DatabaseURLMapping chosen = this; // Default to this pool
		final RequestMapper mapper = mapper();
		// Pool-only mappings try a PDB prefix first, then a schema alias in the next segment. A
		// schema-bound mapping with UNKNOWN type is resolved through lookup. The PL/SQL check runs
		// last on whatever was chosen.
		if (isPoolOnlyMapping(this)) {
			// We support mapping a request with a schema alias after the pool mapping
			final DatabaseURLMapping pdbMapping = checkPDBMapping(mapper, target, request);
			if (pdbMapping == null) {
				// Could not match a PDB alias, does the next segment resolve to a schema alias?
				final ServletRequest modified = modified(mapper, request);
				final String schemaAlias = firstPathSegment(modified);
				final DatabaseURLMapping schemaMapping = checkSchemaMapping(mapper, request, target, schemaAlias);
				if (schemaMapping != null) {
					chosen = schemaMapping;
				}
			} else {
				// A PDB alias was matched, mapping is therefore complete
				log.finest("mapped as PDB mapping");
				chosen = pdbMapping;
			}
		}
		else if (SchemaType.UNKNOWN == schemaType(target)) {
			final DataSourceIdentifier id = id();
			if (id.container() == null) {
				// No container, resolve the schema type directly
				chosen = resolveSchemaType(this);	
			}
			else {
				final ServletRequest modified = modified(mapper, request);
				// The mapping has a container, check whether the next segment is a schema alias
				final DataSourceTarget poolOnly = target.modify().schema(null).build();
				final String schemaAlias = firstPathSegment(modified);
				final DatabaseURLMapping schemaMapping = checkSchemaMapping(mapper, request, poolOnly, schemaAlias);
				if (schemaMapping==null) {
					// Not a schema alias
					chosen = resolveSchemaType(this);	
				}
				else {
					chosen=schemaMapping;
				}
			}
		}
		else if (id().container() != null) {
			// The mapping has a container, check whether the next segment is a schema alias
				final ServletRequest modified = modified(mapper, request);
				final DataSourceTarget poolOnly = target.modify().schema(null).build();
				final String schemaAlias = firstPathSegment(modified);
				DatabaseURLMapping schemaMapping = checkSchemaMapping(mapper, request, poolOnly, schemaAlias);
				if (schemaMapping != null) {
					chosen = schemaMapping;
				}
		}
		chosen = resolvePLSQLGatewayCall(chosen, request);
		
		if (chosen != this) {
			log.finest("Resolved partial url mapping: "+ this+" to: "+chosen);
		}
		return chosen;
	}

	/**
	 * If a schema is set for this pool and its schema type is UNKNOWN, tries to
	 * resolve the schema type.
	 *
	 * @return a resolved DatabaseURLMapping
	 */
	@Override
	public DatabaseURLMapping resolveSchemaType() {

		final DataSourceIdentifier id = id();

		if (id.schema() != null && id.schemaType() == SchemaType.UNKNOWN) {
			return resolveSchemaType(this);
		}
		return this;
	}

	@Override
	protected void addServices(final ServletRequest request, final Services.Builder services) {

		final Log log = deps.log;
		final ConnectionSchemaTypePatterns connectionPatterns = deps.connectionPatterns;

		// request with lowercase pool alias if needed
		ServletRequest req = normalizeRequestUri(request, target.id().poolType());
		final SchemaTarget schema = schema();

		// Select the database connection to inject
		final DataSourceTarget pool = target(req);
		final PoolInjector poolInjector = new PoolInjector(log, pool, services);

		boolean matchesPLSQLRequest = matchesPLSQLRequest(req);
		try {
			// Authentication must precede connection injection, because the authenticated schema
			// selects the request-credential and PL/SQL connections below.
			JDBCAuthenticationResult authenticationResult = authenticateSchema(req, pool);

			if (authenticationResult.getAuthResult() != JDBCAuthenticationResult.AuthResult.UNKNOWN) {
				services.set(JDBCAuthenticationResult.class, authenticationResult);
			}

			// Further setup the pool rely on this
			getEnvironmentDescriptor();
			getPlsqlGatewayProxyUser();

			final ConnectionSchemaType connectionType = connectionPatterns
					.connectionSchemaType(mapper().modified(req));
			final Connection conn = injectConnectionSchemaType(poolInjector, pool, connectionType,
					authenticationResult.getAuthenticatedSchema());

			// Resume a sessionless transaction if a transaction ID is present
			handleSessionlessTransaction(request, conn, getSessionlessTransactionTimeout(pool));

			final SecureConfiguration conf = injectConfigurationWithSchemaOverride(req, services, pool,
					matchesPLSQLRequest, conn);

			if (matchesPLSQLRequest) {
				injectPLSQLGatewayConnection(services, authenticationResult.getAuthenticatedSchema(), poolInjector);
			}

			// Inject services required for accessing apex workspaces, schemas and configuration
			// as needed
			final SchemaType type = schemaType(target);
			// schemaType returns null for a pool-only target that is not DIRECT, which here means
			// no crypto keys.
			if (type != null && type.requiresCryptoKeys()) {
				// schema() may be null for a DIRECT pool-only target whose type requires crypto
				// keys; this call would then fail.
				services.set(CryptoKeys.class, schema.cryptoKeys());
			} else {
				services.ignore(CryptoKeys.class);
			}
			if (type != null && type.hasTenantIdentifier()) {
				injectApexWorkspaceDependencies(services);
			}

			if (schema != null) {
				req.setAttribute(DispatcherRequest.MAPPED_SCHEMA_ALIAS, schema.basePath());
			}

			final String authenticationRealm = authenticationRealm(target.id(), conf);
			injectPLSQLAuthenticationChallenge(services, authenticationRealm);

			injectIdentityDomainConstraint(services);

			injectURLMappingTargetIdentifer(services);
			// The request's connections go back to the pool when its scope closes
			services.set(AutoCloseable.class, poolInjector);
		} catch (final RuntimeException e) {
			poolInjector.close();
			throw e;
		} catch (final SQLException e) {
			poolInjector.close();
			throw new RuntimeException(e);
		}
	}// end addServices

	// Returns transaction timeout from JDBC config
	protected final int getSessionlessTransactionTimeout(DataSourceTarget pool) {
		// Defaults to "60s", i.e. 60 seconds. The value is narrowed to int seconds, so a
		// sub-second setting truncates toward zero.
		TimeDuration timeDuration = TimeDuration.parse(pool.conf().get("jdbc.sessionlesstxn.timeout", "60s"));
		return (int) timeDuration.convertTo(TimeUnit.SECONDS);
	}

	private Connection injectConnectionSchemaType(final PoolInjector poolInjector, final DataSourceTarget pool,
			final ConnectionSchemaType connectionType, final JDBCAuthenticatedSchema authenticatedSchema)
			throws SQLException {

		final Log log = deps.log;

		final MaybeInjectable injectable = injectable(pool);
		final boolean injectsConnection = injectable.injectsConnection();

		// The pattern-selected connection type applies only to a pool-only target that injects
		// connections, where the pattern gives a non-DEFAULT type and the pool is not EMBEDDED.
		// Every other case takes the else branch.
		if (pool.id().schema() == null && injectsConnection && connectionType != null
				&& ConnectionSchemaType.DEFAULT != connectionType && pool.id().poolType() != PoolType.EMBEDDED) {

			Connection conn = null;

			switch (connectionType) {
			case TARGET_BASED_ADMINISTRATOR:
				// Failure to learn whether the target is a CDB is only logged, and conn stays
				// null, so the request continues without an admin connection.
				try {
					// A DIRECT schema type takes the connection in DEFAULT role
					if (SchemaType.DIRECT.equals(target.id().schemaType())) {
						conn = poolInjector.inject(ConnectionSchemaType.DEFAULT, injectable.injectionConstraints());
					} else {
						if (target.connectionDescriptor().isCDB()) {
							conn = poolInjector.inject(ConnectionSchemaType.CDB_ADMINISTRATOR,
									NamedConnections.NAMED_CDB_ADMIN_CONSTRAINT);
						} else {
							conn = poolInjector.inject(ConnectionSchemaType.ADMINISTRATOR,
									NamedConnections.NAMED_ADMIN_CONSTRAINT);
						}
					}
				} catch (SQLException e) {
					log.fine("SQLException thrown while attempting to determine if the URL maps to a CBD for TARGET_BASED_ADMINISTRATOR connection. "+e.getMessage());
				}
				break;
			case CDB_ADMINISTRATOR:
				// Throws ForbiddenException when the target is not a CDB, before any connection is
				// taken.
				checkCorrectConnectionType(true);
				conn = poolInjector.inject(ConnectionSchemaType.CDB_ADMINISTRATOR,
						NamedConnections.NAMED_CDB_ADMIN_CONSTRAINT);
				break;
			case ADMINISTRATOR:
				// A DIRECT schema type takes the connection in DEFAULT role
				if (SchemaType.DIRECT.equals(target.id().schemaType())) {
					conn = poolInjector.inject(ConnectionSchemaType.DEFAULT, injectable.injectionConstraints());
					break;
				}
				// Must not be a CDB, so a PDB ADMIN connection will be injected.
				checkCorrectConnectionType(false);
				conn = poolInjector.inject(ConnectionSchemaType.ADMINISTRATOR,
						NamedConnections.NAMED_ADMIN_CONSTRAINT);
				break;
			// Types not handled explicitly fall back to a PDB administrator connection and are
			// refused on a CDB.
			default:
				checkCorrectConnectionType(false);
				conn = poolInjector.inject(ConnectionSchemaType.ADMINISTRATOR,
						NamedConnections.NAMED_ADMIN_CONSTRAINT);
				break;
			}
			return conn;
		} else {
			// Template configurations are skipped, so no connection is injected from an unfilled
			// template.
			if (injectsConnection && !isTemplate(target)) {
				return poolInjector.inject(ConnectionSchemaType.DEFAULT, injectable.injectionConstraints());
			} else if (pool.useRequestCredentials() && authenticatedSchema != null) {
				return poolInjector.inject(ConnectionSchemaType.DEFAULT,
						new LinkedHashSet<>(Arrays.<TypeQualifier<?>>asList(TypeQualifier.provides(Connection.class))));
			} else {
				return null;
			}

		}

	}

	// Resumes the sessionless transaction on the connection, throws exception if there is an error
	private void handleSessionlessTransaction(final ServletRequest request, final Connection conn,
	                                               int sessionlessTransactionTimeout) {
		String gtridStr = getTransactionId(request);
		// A missing or empty id, from either the query parameter or the header, leaves the
		// connection unchanged.
		if (NullOrEmpty.nullOrEmpty(gtridStr)) return; // early out; doesn't have transaction id

		try {
			byte[] gtrid = parseTransactionId(gtridStr);
			// conn may be null when no connection was injected. With a transaction id present,
			// this downcast and the call on it then fail with a runtime exception, not a
			// SessionlessTransactionException.
			OracleConnection oracleConn = (OracleConnection) JDBCTypes.downcast(conn, OracleConnection.class);
			// Resuming must come before setAutoCommit(false), and the ping then checks the resumed
			// session before the label marks the connection as sessionless.
			oracleConn.resumeTransaction(gtrid, sessionlessTransactionTimeout);
			oracleConn.setAutoCommit(false);
			oracleConn.pingDatabase();
			((LabelableConnection) conn).applyConnectionLabel("sessionless", "true");

			// Keep the transaction ID on the request
			request.setAttribute(TRANSACTION_ID_ATTRIBUTE, gtrid);
		} catch (SQLException e) {
			throw new SessionlessTransactionException(e);
		}
	}

	// Gets the transaction id from query parameter or the HTTP header
	private String getTransactionId(ServletRequest request) {
		// The query parameter is read first; the header is consulted only when the parameter is
		// absent, not when it is empty.
		String gtridStr = request.getParameter(TRANSACTION_ID_ATTRIBUTE);
		if (gtridStr == null) {
			// trying with the header
			if (request instanceof HttpServletRequest) {
				gtridStr = ((HttpServletRequest) request).getHeader(TRANSACTION_ID_ATTRIBUTE);
			}
		}
		return gtridStr;
	}

	// Parse the transaction id string, and throw an exception if there is a format problem
	private byte[] parseTransactionId(String transactionIdString) throws BadRequestException {
		// Check if hex string
		if (transactionIdString == null || transactionIdString.isEmpty() || !isValidHex(transactionIdString)) {
			throw new BadRequestException();
		}
		// Format looks correct
		return HexFormat.of().parseHex(transactionIdString);
	}

	// Check if it is a valid hex
	private boolean isValidHex(String hexString) {
		try {
			HexFormat.of().parseHex(hexString);
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Injects the pool configuration, applying the schema override configuration if there is one.
	 */
	private SecureConfiguration injectConfigurationWithSchemaOverride(final ServletRequest request,
			final Services.Builder services, final DataSourceTarget pool, boolean matchesPLSQLRequest, 
			final Connection conn) {
		final SecureConfiguration conf = pool.conf();
		Objects.requireNonNull(conf);

		Map<String, Object> processedConfigurationSettings = pool.processedConfigurationSettings();
		ConfigurationSettings settings = new ConfigurationSettings(deps.log, conf);
		// Schema overrides do not apply to request-credential pools. An override that is null or
		// empty leaves the pool configuration unchanged.
		if (!pool.useRequestCredentials() && deps.schemaOverride != null) {
			SecureConfiguration schemaOverrideConf = deps.schemaOverride.conf(this.target, conn);
			if (schemaOverrideConf != null && !schemaOverrideConf.isEmpty()) {
				settings = settings.override(schemaOverrideConf);
				processedConfigurationSettings = overrideProcessedConfigurationSettings(processedConfigurationSettings,
						schemaOverrideConf);
			}
		}

		services.set(EnvironmentDescriptor.class, getEnvironmentDescriptor());
		settings.injectProcessed(services, processedConfigurationSettings);

		return conf;
	}

	private Map<String, Object> overrideProcessedConfigurationSettings(
			Map<String, Object> processedConfigurationSettings, SecureConfiguration schemaOverrideConf) {
		
		final Log log = deps.log;
		
		final Map<String, Object> processedSchemaOverrideConf = deps.schemaOverride.parseConf(schemaOverrideConf);
		final Map<String, Object> schemaOverrideConfMap = new LinkedHashMap<String, Object>();
		// Only keys already in the processed settings are kept, in their original order. Override
		// entries for unknown keys are dropped, and null override values keep the pool value.
		for (final String configName : processedConfigurationSettings.keySet()) {
			final Object configurationSettingValue = processedSchemaOverrideConf.get(configName);
			if (configurationSettingValue != null) {
				schemaOverrideConfMap.put(configName, configurationSettingValue);
				log.fine("Overriding setting: " + configName +" = " + configurationSettingValue);
			}
			else {
				schemaOverrideConfMap.put(configName, processedConfigurationSettings.get(configName));
			}
		}
		return schemaOverrideConfMap;
	}

	protected JDBCAuthenticationResult authenticateSchema(final ServletRequest request, final DataSourceTarget target) {
		final Log log = deps.log;
		final JDBCAuthenticatedSchemas authenticatedSchemas = deps.authenticatedSchemas;

		HttpServletRequest req = (HttpServletRequest) request;
		// Once a principal is set, JDBC authentication is skipped and the result is UNKNOWN.
		if (req.getUserPrincipal() == null) {
			// A user principal isn't already established therefore attempt JDBC authentication
			// using database credentials.
			
			// Check first if Services container already populated
			InstanceLocator services = (InstanceLocator) request.getAttribute(InstanceLocator.INSTANCE_LOCATOR_ATTRIBUTE);
			if (services != null) {
				// Already established
				JDBCAuthenticationResult existing = (JDBCAuthenticationResult) Iterables
						.first(services.select(JDBCAuthenticationResult.class));
				if (existing != null) {
					// Short-circuit and return existing
					return existing;
				}
			}

			try {
				CallbackHandler handler = new HttpBasicAuthentication(req);
				JDBCAuthenticationResult result = authenticatedSchemas != null
						? authenticatedSchemas.authenticate(target, handler)
						: null;
				return result != null ? result : JDBCAuthenticationResult.unknown();
			} catch (final ConnectionPoolException e) {
				throw new TargetNotAvailableException(e);
			} catch (final IllegalArgumentException e) {
				// A malformed credential is logged at finest and answered with a bare 401 that
				// carries no reasons.
				log.finest(e);

				// Report the failure as unauthorized only, without further detail
				throw new UnauthorizedException(null, null, new Reason[0]);
			}
		}
		return JDBCAuthenticationResult.unknown();
	}

	protected String authenticationRealm(final DataSourceIdentifier id, final SecureConfiguration conf) {
		final boolean dbAuthEnabled = databaseAuthenticationEnabled(conf);
		String authenticationRealm = conf.get("security.basic.realm");

		// The product name is used as realm only when no realm is configured, the PL/SQL gateway
		// is enabled and jdbc.auth.enabled is true; otherwise the result can be null.
		if (authenticationRealm == null && isPLSQLGatewayEnabled() && dbAuthEnabled) {
			// Default to the product name as realm
			final String defaultRealm = Version.INSTANCE.getProductName();
			authenticationRealm = defaultRealm;
		}
		return authenticationRealm;
	}

	protected IdentityDomain identityDomain() {
		if (schema() == null) {
			return IdentityDomain.none();
		}
		return schema().identityDomain();
	}

	protected void injectIdentityDomainConstraint(Services.Builder builder) {
		final IdentityDomain identityDomain = identityDomain();
		builder.set(IdentityDomain.class, identityDomain);
		if (identityDomain.hasIdentityDomain()) {
			IdentityDomainConstraint constraint = new IdentityDomainConstraint(identityDomain);
			builder.add(AuthorizationConstraint.class, constraint);
		}
	}

	protected void injectPLSQLAuthenticationChallenge(Services.Builder builder, String authenticationRealm) {
		if (authenticationRealm != null) {
			TypeQualifier<String> constraint = TypeQualifier.named(String.class, "security.basic.realm");
			builder.set(constraint, authenticationRealm);
		}
	}

	protected boolean isPLSQLGatewayEnabled() {

		if (target.id().poolType() == PoolType.PLSQL) {
			return true;
		}

		// The property plsql.gateway.mode may be direct, disabled or proxied. Proxied mode
		// requires a PL/SQL Gateway proxy user.
		// The pool setting plsql.gateway.enabled is examined for backwards compatability.
		
		String plsqlgwModeFromConf = PrimitiveTypes.valueOf(target.conf().get("plsql.gateway.mode", ""), String.class);
		if ("direct".equalsIgnoreCase(plsqlgwModeFromConf)) {
			return true;
		}
		else if ("disabled".equalsIgnoreCase(plsqlgwModeFromConf)) {
			return false;
		}
		else if ("proxied".equalsIgnoreCase(plsqlgwModeFromConf)) {
			return !NullOrEmpty.nullOrEmpty(getPlsqlGatewayProxyUser());
		}
		else if (PrimitiveTypes.valueOf(target.conf().get("plsql.gateway.enabled", "false"), Boolean.class)) {
			return true;
		}
		return false;
	}

	private boolean isCDB() {
		return isCDB(target);
	}

	private static boolean isCDB(final DataSourceTarget target) {
		try {
			return target.connectionDescriptor().isCDB();
		} catch (final SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True only for an invalid target whose recorded error is ConfigurationIsTemplateException; an
	 * IllegalStateException from error() counts as no error.
	 */
	private static boolean isTemplate(final DataSourceTarget target) {
		// ensure pool has validated
		if (!target.isValid()) {
			Throwable error = null;
			try {
				error = target.error();
			} catch (final IllegalStateException e) {
				// no error available
			}
			if (error != null) {
				if (error instanceof ConfigurationIsTemplateException) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return the PL/SQL Gateway proxy user name, empty or null if none is resolved
	 */
	protected String getPlsqlGatewayProxyUser() {
		return plsqlGatewayUser.get();
	}

	protected EnvironmentDescriptor getEnvironmentDescriptor() {
		return this.environmentDescriptor;
	}

	protected boolean matchesPLSQLRequest(final ServletRequest request) {
		final ServletRequest modified = mapper().modified(request);
		return PLSQLRequests.matches(modified);
	}

	/**
	 * Only the identity domain carries over from the existing schema; everything else comes from
	 * the looked-up metadata.
	 */
	protected SchemaTarget merge(final SchemaTarget existing, final SchemaTarget metadata) {
		final IdentityDomain identityDomain = existing == null ? null : existing.identityDomain();
		if (identityDomain == null) {
			return metadata;
		}
		return metadata.modify().identityDomain(identityDomain).build();
	}

	@Override
	protected ServletRequest modify(final ServletRequest request) {
		// With lowercase pool alias if needed
		ServletRequest req = normalizeRequestUri(request, target.id().poolType());

		// Validate request and associate authenticated identity domain with request
		final IdentityDomain identityDomain = identityDomain();
		final HttpServletRequest withIdentityDomain = IdentityDomains.instance().validateAndAddIdentityDomain(req,
				identityDomain);

		// Ensure proper principal is set
		final JDBCAuthenticationResult authenticationResult = authenticateSchema(req, target);
		// When JDBC authentication yields a schema, its principal replaces the request, and the
		// identity-domain-validated request is not returned.
		final JDBCAuthenticatedSchema authenticatedSchema = authenticationResult.getAuthenticatedSchema();
		if (authenticatedSchema != null) {
			// The authenticated schema principal replaces the request with identity domain
			final HttpServletRequest withSchemaPrincipal = HttpRequests.getInstance().modify(req)
					.principal(authenticatedSchema.principal()).build();
			return withSchemaPrincipal;
		}
		return withIdentityDomain;
	}

	@Override
	protected ServletResponseException onServletResponseException(final ServletRequest request, final ServletResponseException e) {
		
		final SchemaType schemaType = schemaType(target);
		// A 401 passes through unchanged unless the schema type requires crypto keys.
		if (e instanceof UnauthorizedException
				&& (schemaType == null || !schemaType.requiresCryptoKeys())) {
			return e;
		} else if (matchesPLSQLRequest(request) && e instanceof NotAuthorizedOrNotFoundException) {
			// Challenge with HTTP Basic authentication when a realm is configured
			final Services scope = services(request);
			final SecureConfiguration conf = scope.acquire(SecureConfiguration.class);
			final String realm = authenticationRealm(target.id(), conf);
			if (realm != null) {
				final HttpBasicChallengeConstraint constraint = new HttpBasicChallengeConstraint(realm);
				final HttpServletRequest req = (HttpServletRequest) request;

				final Principal principal = req.getUserPrincipal();
				// A fresh Basic challenge is sent only when the current principal does not satisfy
				// the realm constraint; the result is built without a principal.
				if (!constraint.authorized(principal)) {
					return new PlainUnauthorizedException(
							new UnauthorizedException((Principal) null, constraint.challenges()));
				}
			}
		}
		return super.onServletResponseException(request, e);
	}

	protected SchemaTarget schema() {
		return schema;
	}

	// Returns null for a target without schema unless its schema type is DIRECT
	private SchemaType schemaType(final DataSourceTarget target) {
		// DIRECT is the one schema type reported for a pool-only target.
		if (target.id().schema() == null && !SchemaType.DIRECT.equals(target.id().schemaType())) {
			return null;
		} else {
			return target.id().schemaType();
		}
	}
	
	private void checkCorrectConnectionType(boolean cdbExpected) throws ForbiddenException {
			try {
				boolean isCDB = target.connectionDescriptor().isCDB();
				if (cdbExpected && !isCDB) {
					throw new ForbiddenException(Reason.reason("url",
							new TranslatableMessage(URLMappingMessages.class, "NOT_A_CDB", "")));
				} else if (!cdbExpected && isCDB) {
					throw new ForbiddenException(Reason.reason("url",
							new TranslatableMessage(URLMappingMessages.class, "NOT_A_PDB", "")));
				}
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
	}

	private DatabaseURLMapping checkHowToConnectToPLSQLGatewayUser(DatabaseURLMapping plsqlMapping) {
		final DataSourceTarget target = plsqlMapping.target();
		final DataSourceTarget maybeModified = ((DatabaseURLMappingBase) plsqlMapping).checkHowToConnectToPLSQLGatewayUser();
		// Identity comparison: a new mapping is built only when a different target object comes
		// back.
		if (target == maybeModified) {
			return plsqlMapping;
		} else {
			return plsqlMapping.modify().target(maybeModified).build();
		}
	}

	// Need to establish if all gateway requests should use the plsql.gateway.user
	// (PDBs), whether to connect as ORDS_PUBLIC_USER, or whether to connect with the
	// schema
	// alias.
	// Connection credentials with alias can be tricky, so rule out first the use of
	// the PlsqlGatewayProxyUser when using with alias.
	private DataSourceTarget checkHowToConnectToPLSQLGatewayUser() {
		final DataSourceIdentifier id = target.id();
		final String schema = id.schema();
		final boolean hasSchema = schema != null;

		if (isPLSQLGatewayEnabled()) {
			return setupPLSQLGatewayProxySettings();
		}
		// If an legacy pool proxies to plsql through a pool of type PLSQL, then we
		// need to check
		// whether such a pool (without schema) exists.
		else {
			final boolean isLegacyPool = id.poolType().isLegacy();
			final boolean plsqlPoolIsPresent = isLegacyPool
					&& target.modify().poolType(PoolType.PLSQL).schema(null).build().isPresent();

			// If this covers a PLSQL pool, no need to create a redirect. 
			if (plsqlPoolIsPresent && PoolType.PLSQL == id.poolType()) {
				return target;
			} else {
				DataSourceTarget modified = null;
				// modified is always null at this test, so only hasSchema decides.
				if (modified == null && !hasSchema) {
					modified = plsqlGatewayViaDirectConnection();
				}
				if (modified == null) {
					return target;
				} else {
					return modified;
				}
			}
		}
	}

	private DatabaseURLMapping checkPDBMapping(final RequestMapper mapper, final DataSourceTarget pool,
			final ServletRequest request) {
		final Log log = deps.log;
		final ServletRequest modified = modified(mapper, request);
		final String prefix = RequestPathSegments.firstSegment(modified);
		final DataSourceTarget.ResolvedTarget resolved = pool.resolve(prefix);
		DatabaseURLMapping chosen = null;

		if (resolved != null) {
			final DataSourceTarget pdbPool = resolved.target();
			// modify mapper with basepath from resolved target
			final RequestMapper pdbMapper = compose(mapper, request, resolved.basePath());

			/*
			 * We support the pattern /pdb/apex/f?p=... and /pdb/ords/alias/...
			 * The former will not have a new first segment so that the PL/SQL Gateway request is handled as
			 * requested. The latter requires the next segment to be validated as a schema alias before the request
			 * itself can be executed.
			 */
			final ServletRequest modifiedRequest = modified(pdbMapper, request);

			final String schemaAlias = firstPathSegment(modifiedRequest);
			try {
				// Check if a request to schema comes next
				DatabaseURLMapping schemaMapping = checkSchemaMapping(pdbMapper, request, pdbPool, schemaAlias);
				if (schemaMapping == null) {
					chosen = modify().mapper(pdbMapper).target(pdbPool).build();
				} else {
					chosen = schemaMapping;
				}
			} catch (final ConnectionPoolException e) {
				log.fine(e);
				chosen = null;
			}
		}
		return chosen;
	}

	private DatabaseURLMapping checkSchemaMapping(final RequestMapper mapper, final ServletRequest request,
			final DataSourceTarget pool, final String schemaAlias) {
		final Log log = deps.log;
		final SchemaTargets schemas = deps.schemas;

		try {
			DatabaseURLMapping mapping = null;

			if (schemaAlias != null) {
				final SchemaTarget schema = schemas.schemaTarget(pool, schemaAlias);
				if (schema != null) {
					// Compose the RequestMapper with the mapping
					final RequestMapper schemaMapper = compose(mapper, request, schemaAlias);
					final SchemaTarget merged = merge(schema(), schema);
					mapping = modify().mapper(schemaMapper).schema(merged).build();
				}
			}
			return mapping;
		} catch (final ConnectionPoolException e) {
			// A target that does not exist is not an error here
			final ServiceUnavailableError error = e.error();
			// An unknown target yields null, so the segment is treated as a normal path. Other
			// pool errors become TargetNotAvailableException.
			if (error.isDoesNotExist()) {
				log.finest(e);
				return null;
			}

			// Any other error propagates
			throw new TargetNotAvailableException(e);
		}
	}

	private RequestMapper compose(final RequestMapper mapper, final ServletRequest request, final String basePath) {
		return mapper.modify().compose(request, basePath).build();
	}

	private Boolean databaseAuthenticationEnabled(final SecureConfiguration conf) {
		return PrimitiveTypes.valueOf(conf.get("jdbc.auth.enabled", "false"), Boolean.class);
	}

	private String firstPathSegment(final ServletRequest request) {
		if (request instanceof HttpServletRequest) {
			return UriRequest.uriRequest((HttpServletRequest) request).getFirstPathSegment();
		}
		return null;
	}

	private MaybeInjectable injectable(final DataSourceTarget target) {
		final SchemaType schemaType = schemaType(target);
		return schemaType == null ? target.id().poolType() : schemaType;
	}

	private void injectApexWorkspaceDependencies(final Services.Builder services) {
		final SchemaIdentifier schemaId = new ApexWorkspaceId(target.id(), schema().apexWorkspaceIdentifier());
		services.set(NamedConnections.NAMED_APEX_WORKSPACE_ID_CONSTRAINT, schemaId);
	}

	private void injectPLSQLGatewayConnection(final Services.Builder services,
			final JDBCAuthenticatedSchema authenticatedSchema, final PoolInjector poolInjector) {
		final Log log = deps.log;
		final SchemaType schemaType = schemaType(target);
		final boolean isPoolOnly = schemaType == null;
		final boolean hasAuthenticatedSchema = authenticatedSchema != null;
		if (hasAuthenticatedSchema) {
			// Bridge from the schema alias target to the schema connect target
			final SchemaConnectionFactory plsqlFactory = authenticatedSchema.target();
			final PoolInjector plsqlInjector = poolInjector.via(plsqlFactory);
			plsqlInjector.inject(ConnectionSchemaType.DEFAULT, NamedConnections.NAMED_PLSQL_CONSTRAINT);
		} else if ((isPoolOnly && isPLSQLGatewayEnabled())
				|| (schemaType != null && schemaType.hasPLSQLGateway() && isPLSQLGatewayEnabled())) {

			final DataSourceTarget plsqlGateway = setupPLSQLGatewayProxySettings();
			final PoolInjector plsqlInjector = poolInjector.via(plsqlGateway);
			plsqlInjector.inject(ConnectionSchemaType.DEFAULT, NamedConnections.NAMED_PLSQL_CONSTRAINT);
		}
	}

	private DataSourceTarget setupPLSQLGatewayProxySettings() {
		final Log log = deps.log;
		String plsqlgwModeFromConf = PrimitiveTypes.valueOf(target.conf().get("plsql.gateway.mode", "disabled"),
				String.class);

		boolean isLegacyGwEnabled = PrimitiveTypes.valueOf(target.conf().get("plsql.gateway.enabled", "false"),
				Boolean.class);

		// The proxy user is used only in proxied or legacy-enabled mode, and only when it is
		// non-empty; otherwise the pool-only target is used.
		if (("proxied".equalsIgnoreCase(plsqlgwModeFromConf) || isLegacyGwEnabled)
				&& !NullOrEmpty.nullOrEmpty(getPlsqlGatewayProxyUser())) {
			DataSourceTarget proxied = target.modify().schema(getPlsqlGatewayProxyUser()).build();
			return proxied;
		} else {
			if (target.id().poolType() == PoolType.ORDS_PUBLIC_USER) {
				log.warning("Running PL/SQL Gateway directly as ORDS_PUBLIC_USER is not advised in multi-user environments. Use proxied mode instead.");

			}
			if (target.id().schema() != null) {
				final DataSourceTarget poolOnly = target.modify().schema(null).build();
				return poolOnly;
			}
			return target;
		}
	}

	private void injectURLMappingTargetIdentifer(final Services.Builder services) {
		services.set(URLMappingTargetIdentifier.class, new DatabaseURLMappingIdentifier(target.id()));
	}

	private boolean isPoolOnlyMapping(DatabaseURLMapping mapping) {
		return null == mapping.id().schema();
	}

	private ServletRequest modified(final RequestMapper mapper, final ServletRequest request) {
		return mapper.modified(request);
	}

	private DataSourceTarget plsqlGatewayViaDirectConnection() {
		// Try direct to ORDS_PUBLIC_USER for legacy pools.
		DataSourceTarget plsqlPool = target.id().poolType().isLegacy() ? target.modify().poolType(PoolType.ORDS_PUBLIC_USER).build() : target;
		if (plsqlPool.isValid() && isPLSQLGatewayEnabled()) {
			return plsqlPool;
		}
		else {
			return null;
		}
	}

	// Select the database connection to inject (if any)
	private DataSourceTarget target(final ServletRequest request) {
		final HttpServletRequest req = (HttpServletRequest) mapper().modified(request);

		// APEX static resources always use the gateway connection choice; a mapped schema other
		// than the proxy user is switched to the proxy user as ORDS_AND_APEX.
		if (PLSQLRequests.matchesAPEXStaticResource(req)) {
			final DataSourceTarget plsqlGateway = checkHowToConnectToPLSQLGatewayUser();
			final DataSourceIdentifier id = target.id();
			final String schema = id.schema();
			final boolean hasSchema = schema != null;
			final String plsqlGatewayProxyUser = plsqlGateway.id().schema();

			// If a different plsqlGatewayProxyUser is set
			// than the schema in the database mapping, try to proxy.
			if (hasSchema
					&& !NullOrEmpty.nullOrEmpty(plsqlGatewayProxyUser)
					&& !plsqlGatewayProxyUser.equalsIgnoreCase(schema)) {
				DataSourceTarget forcedPlSqlGatewayProxyUser = target.modify()
						.schema(plsqlGatewayProxyUser)
						.schemaType(SchemaType.ORDS_AND_APEX)
						.build();
				return forcedPlSqlGatewayProxyUser;
			}
			return plsqlGateway;
		}
		if (target.useRequestCredentials() && req.getUserPrincipal() == null) {
			CallbackHandler handler = new HttpBasicAuthentication(req);
			NameCallback n = new NameCallback("username");
			PasswordCallback p = new PasswordCallback("password", false);
			Callback[] callbacks = { n, p };
			try {
				handler.handle(callbacks);
				String name = n.getName();
				char[] pwd = p.getPassword();
				// The password is handed to the secret helper, and the caller's credential wins
				// only when both name and secret are present; otherwise the mapped target is kept.
				TextSecret secret = SecretsUtil.toTextSecret(pwd, true);
				if (name != null && secret != null) {
					return target.modify().schema(name, secret).build();
				}
			} catch (UnsupportedCallbackException | IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return target;
	}

	ServletRequest normalizeRequestUri(ServletRequest request, PoolType poolType) {
		final RequestMappers requestMappers = deps.requestMappers;
		final RequestMapper mapper = mapper();

		// Lowercasing applies only to a pool-only base-path mapping that is not a PDB mapping and
		// not EMBEDDED. Schema aliases and PDB segments keep their case.
		if (isPoolOnlyMapping(this) && mapper.isBasePathMapping() && !requestMappers.isPDBMapping(mapper)
				&& poolType != PoolType.EMBEDDED) {
			final String segment = RequestPathSegments.firstSegment(request);
			
			// Only a first segment containing an uppercase character is rewritten. For example
			// "/MyPool/x" becomes "/mypool/x", while an already lowercase path returns the same
			// request object.
			if (segment != null && segment.chars().anyMatch(Character::isUpperCase)) {
				// Assumes an HttpServletRequest once a first segment exists; a plain
				// ServletRequest here would fail the cast.
				final String path = RequestPathSegments.replaceFirstSegment(((HttpServletRequest)request).getPathInfo(), segment.toLowerCase());
				// Modify the HttpServletRequest rather than a RequestMapper. This avoids the requirement to modify every RequestMapping
				return HttpRequests.getInstance().modify(request).pathInfo(path).build();
			}
		}
		return request;
	}

	// Need to check context of this request to resolve plsql/ relevant requests
	// appropriately
	private DatabaseURLMapping resolvePLSQLGatewayCall(DatabaseURLMapping mapping, final ServletRequest request) {
		final RequestMappers requestMappers = deps.requestMappers;
		final ConnectionSchemaTypePatterns connectionPatterns = deps.connectionPatterns;
		DatabaseURLMapping resolved = mapping;
		// Only pool-only mappings are re-examined, and mappings already using the PL/SQL mapper
		// are left as is.
		if (mapping != null && isPoolOnlyMapping(mapping)) {
			final RequestMapper chosenMapper = mapping.mapper();
			if (!requestMappers.isPLSQLMapper(chosenMapper)) {
				final RequestMapper plsqlMapper = requestMappers.plsql(chosenMapper);
				if (plsqlMapper.matches(request)) {
					final DatabaseURLMapping plsqlMapping = mapping.modify().mapper(plsqlMapper).build();
					final DatabaseURLMapping resolvedPlsqlMapping = checkHowToConnectToPLSQLGatewayUser(plsqlMapping);
					// This is a PLSQL request and how we get the request depends on PlsqlGatewayProxyUser
					resolved = resolvedPlsqlMapping;
				} else {
					final ConnectionSchemaType connectionType = connectionPatterns
							.connectionSchemaType(chosenMapper.modified(request));
					// connectionType may be null or DEFAULT; a legacy pool is then not resolved
					if (connectionType == null || ConnectionSchemaType.DEFAULT == connectionType) {
						if (mapping.target().id().poolType().isLegacy()) {
							resolved = null;
						}
					}
				}
			}
		}
		return resolved;
	}

	private DatabaseURLMapping resolveSchemaType(DatabaseURLMappingBase mapping) {
		final Log log = deps.log;
		final SchemaTargets schemas = deps.schemas;
		try {
			DatabaseURLMapping chosen = null;

			final SchemaTarget schemaTarget = schemas.schemaTarget(mapping.target());
			// A lookup that gives nothing or still UNKNOWN returns null rather than this mapping.
			if (schemaTarget != null && SchemaType.UNKNOWN != schemaTarget.id().schemaType()) {
				final SchemaTarget merged = merge(mapping.schema(), schemaTarget);
				chosen = mapping.modify().schema(merged).build();
			} else {
				log.finest("Could not find a specific mapping for: " + this);
			}
			return chosen;
		} catch (final ConnectionPoolException e) {
			throw new TargetNotAvailableException(e);
		}
	}

	public static abstract class BuilderBase extends URLMappingBase.BuilderBase implements DatabaseURLMapping.Builder {

		private SchemaTarget schema;

		@Override
		public abstract DatabaseURLMapping build();

		@Override
		public BuilderBase mapper(final RequestMapper mapper) {
			super.mapper(mapper);
			return this;
		}

		@Override
		public BuilderBase schema(final SchemaTarget schema) {
			this.schema = schema;
			return this;
		}

		protected SchemaTarget schema() {
			return schema;
		}
	}

	private final class PlsqlGatewayProxyUserLoader implements Callable<String> {
		private final DataSourceTarget target;
		private final EnvironmentDescriptor environmentDescriptor;

		private static final String DEFAULT_GW_USER = "APEX_PUBLIC_USER";
		private static final String NO_GW_USER = "";

		private static final int INVALID_USERENV_PARAMETER = 2003; // ORA-02003: invalid USERENV parameter
		private static final int TABLE_OR_VIEW_DOESNT_EXIST = 942; // ORA-00942: table or view does not exist
		private static final int RESULT_AFTER_LAST_ROW = 17289; // ORA-17289: Positioning in the result is not allowed
																// after the last row
		private static final int INSUFFICIENT_PRIVILEGES = 1031; // ORA-01031: insufficient privileges

		public PlsqlGatewayProxyUserLoader(final DataSourceTarget target,
				final EnvironmentDescriptor environmentDescriptor) {
			this.target = target;
			this.environmentDescriptor = environmentDescriptor;
		}
		
		@Override
		public String call() throws Exception {
			ApexAvailability isApexinstalled=this.environmentDescriptor.getApexAvailability();
			String plsqlgwusr = null;
			final Log log = target.log();
			// The database is queried only for proxied mode or the legacy enabled flag. In every
			// other case the loader returns the empty name without opening a connection.
			if (!shouldQueryPLSQLConfiguration()) {
				return NO_GW_USER;
			}
			final DataSourceTarget normalized = target.modify().schema(null).build();
			if (!normalized.isValid()) {
				return NO_GW_USER;
			}
			// Runs with the schema cleared so the lookup uses the pool's own runtime user, whose
			// session_user keys the plsql_gateway_config row.
			try (Connection conn = normalized.getConnection()) {

				// A missing connection or one of ConnectionType.OTHER cannot hold the metadata
				// table, so no gateway user is read.
				if (conn == null || ConnectionType.OTHER.matches(conn)) {
					return NO_GW_USER;
				}
				else {
					final String sql = "select plsql_gateway_user from ords_metadata.plsql_gateway_config where runtime_user = sys_context('userenv', 'session_user')";
					try (final PreparedStatement stmt = conn.prepareStatement(sql)) {
						try (final ResultSet rs = stmt.executeQuery()) {
							// The result of next() is not checked; with no matching row the driver
							// raises an error, and if that code is among knownSQLErrors it takes
							// the fallback in the catch below.
							rs.next();
							plsqlgwusr = rs.getString(1);
						}
					}
				}
				return plsqlgwusr;
			} catch (final SQLException | ConnectionPoolException e) {
				final String plsqlGatewayModeFromConf = target.conf().get("plsql.gateway.mode", "");
				final boolean isProxiedMode = "proxied".equalsIgnoreCase(plsqlGatewayModeFromConf);
				// Only the listed error codes choose a fallback user. Any other SQLException or a
				// ConnectionPoolException leaves plsqlgwusr null, and null is what the loader
				// returns.
				if (e instanceof SQLException e2 && knownSQLErrors.contains(e2.getErrorCode())) {
					// Give legacy default value APEX_PUBLIC_USER if APEX is available and the mode is proxied,
					// otherwise no gateway user.
					if (isProxiedMode && isApexinstalled == ApexAvailability.AVAILABLE) {
						plsqlgwusr = DEFAULT_GW_USER;
					}
					else {
						plsqlgwusr = NO_GW_USER;
					}
				}
				// The warning is raised only for a proxied non-CDB pool. For a CDB, or when the
				// gateway is enabled only by the legacy flag, the message drops to finer level.
				// isCDB can itself throw IllegalStateException here.
				if (isProxiedMode && !isCDB(target)) {
					log.warning(new PlsqlGatewayConfigurationException("PL/SQL Gateway mode of pool "+ target.id() + " is set to proxied but ORDS could not read the proxy configuration from the database", e));
				}
				else {
					log.finer(new PlsqlGatewayConfigurationException("Could not read PL/SQL Gateway proxy configuration from the database. ", e));
				}
			}
			return plsqlgwusr;
			
		}

		private final boolean shouldQueryPLSQLConfiguration() {

			String plsqlGatewayModeFromConf = target.conf().get("plsql.gateway.mode", "");
			boolean isLegacyGwEnabled = PrimitiveTypes.valueOf(target.conf().get("plsql.gateway.enabled", "false"), Boolean.class);
			return ("proxied".equalsIgnoreCase(plsqlGatewayModeFromConf) || isLegacyGwEnabled);
		}

		/**
		 * Instance field, initialised before call() can run. A SQLException whose error code is in
		 * this list is treated as "configuration absent" rather than unknown.
		 */
		private final List<Integer> knownSQLErrors = Arrays.asList(INVALID_USERENV_PARAMETER,
				TABLE_OR_VIEW_DOESNT_EXIST, 
				RESULT_AFTER_LAST_ROW, 
				INSUFFICIENT_PRIVILEGES);
  }

	public static final class PlsqlGatewayConfigurationException extends RuntimeException {

		private static final long serialVersionUID = 3713384776954238510L;

		protected PlsqlGatewayConfigurationException(String message, Throwable cause) {
			super(message, cause);
		}

	}

}
