/*
 * Runs GraphQL requests by calling into a JavaScript GraphQL engine bundle hosted in a GraalVM
 * polyglot context. The application-scoped outer class keeps a pool of GraphQLEngine objects. Each
 * public method borrows an engine, delegates to it and hands it back in a finally block. An engine
 * builds its JavaScript context on first use, evaluates the bundle from the classpath, and then
 * calls functions on the global gqlEngine object, writing their output directly to the servlet
 * response.
 */
package oracle.dbtools.graphql.engine;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.function.Consumer;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.connection.ORDSConnection;
import oracle.dbtools.graphql.GraphQLMessages;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.validator.Validator;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;

@Provides(GraphQLEngineContext.class)
@ApplicationScoped
public class GraphQLEngineContext {
	protected final ObjectPool<GraphQLEngine> pool;
	private static final int DEFAULT_GRAPHQL_ENGINE_POOL_SIZE = 1;

	@Inject
	public GraphQLEngineContext(Log log) {
		// The pool is given DEFAULT_GRAPHQL_ENGINE_POOL_SIZE, which is 1, and every engine it
		// creates shares the injected log. A GraalVM context must not be used by two threads at
		// once, so an engine serves one caller between borrow and return.
		pool = new ObjectPool<GraphQLEngine>(DEFAULT_GRAPHQL_ENGINE_POOL_SIZE) {
			@Override
			protected GraphQLEngine createObject() {
	            return new GraphQLEngine(log);
	        }
		};
	}
	
	public Validator executeQuery(String graphQLQuery, String webServiceMetadata, HttpServletResponse resp, boolean ignoreValidation, int maxDepthLimit, ORDSConnection connection, boolean enableInstrospectionQuery) {
		GraphQLEngine context = null;
		try {
			context = pool.borrowObject();
			Validator queryValidator = context.executeQuery(graphQLQuery, webServiceMetadata, resp, ignoreValidation, maxDepthLimit, connection, enableInstrospectionQuery);
			return queryValidator;
		} catch (InterruptedException e) {
			// An interrupted wait for a pooled engine is reported as InternalServerException.
			throw new InternalServerException(e);
		} finally {
			pool.returnObject(context);
		}
	}
	
	public void getSchemaDefinition(String webServiceMetadata, ORDSConnection connection, HttpServletResponse resp) throws IOException {
		GraphQLEngine context = null;
		try {
			context = pool.borrowObject();
			context.getSchemaDefinition(webServiceMetadata, connection, resp);
		} catch (InterruptedException e) {
			throw new InternalServerException(e);
		} finally {
			pool.returnObject(context);
		}		
	}
	
	public boolean checkValidity() {
		GraphQLEngine context = null;
		try {
			context = pool.borrowObject();
			// isValid either returns true or throws, so a false result never reaches callers.
			return context.isValid();
		} catch (InterruptedException e) {
			throw new InternalServerException(e);
		} finally {
			pool.returnObject(context);
		}
	}
	
	public class GraphQLEngine {
		private Context context;
		private final Log log;
		private static final String GRAPHQL_ENGINE_BUNDLE_FILE_NAME = "/graphql-engine.umd.cjs";
		private static final String ERROR = "ERROR";
		
		public GraphQLEngine(Log log) {
			this.log = log;
		}
		
		protected boolean isValid() {
			if(context == null) {
				try { 
					// Probes GraalVM by building and immediately closing a throwaway JavaScript
					// context; once the engine's real context exists, the probe is skipped.
					Context.newBuilder("js").allowAllAccess(true).build().close();
				} catch (IllegalStateException | NoClassDefFoundError e) {
					// Either failure is logged at fine level and reported as NotRunningOnGraalVM.
					log.fine(e);
					throw new NotFoundException(Reason.reason(ERROR, GraphQLMessages.from("NotRunningOnGraalVM")));
				}
			}
			return true;
		}

		protected Validator executeQuery(String graphQLQuery, String webServiceMetadata, HttpServletResponse resp, boolean ignoreValidation, int maxDepthLimit, ORDSConnection connection, boolean enableInstrospectionQuery) {
			// A fresh Validator is created for each query, passed into the JavaScript function,
			// consulted by the catch handler and returned to the caller.
			Validator validator = new Validator();
			try {
				Value transpiler = getTranspiler();
				// getMember returns null when the evaluated bundle defined no global gqlEngine.
				if (transpiler == null) {
					log.severe(GraphQLMessages.MISSING_JS_OBJECT);    
					throw new InternalServerException(Reason.reason(ERROR, new TranslatableMessage(GraphQLMessages.MISSING_JS_OBJECT)));
				}			
				Value executeQuery = transpiler.getMember("executeQuery");
				// Arguments are passed by position, so their order must match the parameters of
				// the JavaScript executeQuery function; host objects such as the connection are
				// reachable from JavaScript because the context allows all access.
				Value result = executeQuery.execute(graphQLQuery, connection, webServiceMetadata, ignoreValidation, validator, maxDepthLimit, enableInstrospectionQuery);			
				// The JS engine returns a promise; its outcome is written to the response.
				result.invokeMember("then", (Consumer<Object>) thenResult -> {
					try {
						resp.getWriter().print(thenResult);
					} catch (IOException e) {
						log.severe(e);
					}
				}).invokeMember("catch", (Consumer<Throwable>) error -> {
					// Errors are only printed when the validator has not already reported any.
					if(!validator.hasErrors())
						try {
							resp.getWriter().print(error);
						} catch (IOException e) {
							log.severe(e);
						}
				});
				return validator;
			} catch (IllegalStateException e) {
				throw new InternalServerException(e);
			} catch (NotFoundException e) {
				throw e;
			}			
		}
		
		protected void getSchemaDefinition(String webServiceMetadata, ORDSConnection connection, HttpServletResponse resp) throws IOException {
			Value transpiler = getTranspiler();
			if (transpiler == null) {
				log.severe(GraphQLMessages.MISSING_JS_OBJECT);    
				throw new InternalServerException(Reason.reason(ERROR, new TranslatableMessage(GraphQLMessages.MISSING_JS_OBJECT)));
			}			
			Value getSchemaDefinition = transpiler.getMember("getSchemaDefinition");
			// The result is printed as returned, without waiting on any promise, and flushed at
			// once.
			Value result = getSchemaDefinition.execute(webServiceMetadata, connection);
			PrintWriter writter = resp.getWriter();
			writter.print(result);
			writter.flush();			
		} 

		protected Value getTranspiler() {
			// Each call goes through getContext, so the first call on an engine also builds the
			// context and evaluates the bundle.
			return getContext().getBindings("js").getMember("gqlEngine");
		}
		
		private Context getContext() {
			try { 
				if (context == null) {
					// The field is set before the bundle is evaluated, so if loading fails
					// afterwards, later calls skip this block and reuse the context as it stands.
					context = Context.newBuilder("js").allowAllAccess(true).build();
					// The bundle is read from the classpath root and decoded with the platform
					// default charset, because InputStreamReader is given none.
					try (InputStream resource = getClass().getResourceAsStream(GRAPHQL_ENGINE_BUNDLE_FILE_NAME)) {
						if (resource == null)
							throw new NotFoundException(Reason.reason(ERROR, GraphQLMessages.from("GraphQLEngineBundleNotFound")));
						Reader stream = new InputStreamReader(resource);
						Source graalSource = Source.newBuilder("js", stream, GRAPHQL_ENGINE_BUNDLE_FILE_NAME).build();
						if (graalSource.getLength() == 0)
							throw new NotFoundException(Reason.reason(ERROR, GraphQLMessages.from("INCORRECT_BUNDLE_PACKAGING")));
						context.eval(graalSource);
					} catch (IOException e) {
						// Read failures are rethrown as IllegalStateException so that the outer
						// catch reports them as NotRunningOnGraalVM.
						throw new IllegalStateException(e);
					}
				}
			} catch (IllegalStateException | NoClassDefFoundError e) {
				log.fine(e);
				throw new NotFoundException(Reason.reason(ERROR, GraphQLMessages.from("NotRunningOnGraalVM")));
			}
			return context;
		}
	}
}
