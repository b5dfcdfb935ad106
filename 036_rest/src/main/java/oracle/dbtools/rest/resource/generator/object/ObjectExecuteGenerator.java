/*
 * Runs a callable database object for a request and renders its outbound parameters through an
 * item resource. service derives call metadata from ObjectStatements and reads the bound values
 * the request supplies. When any values are present it rebuilds the metadata with them, then
 * executes the call and renders the results. It commits on the injected connection unless the
 * request has the transaction id attribute. Integrity-constraint violations are mapped by
 * IntegrityConstraintViolations and every other failure by AutoRestGeneratorErrors.
 */
package oracle.dbtools.rest.resource.generator.object;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCCallableItemResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCCallableGeneratorMetadata;

@Provides
@Named("object/execute")
public class ObjectExecuteGenerator implements ResourceGenerator {
  /**
   * Used here only for commit; the call itself is obtained through jdbc.
   */
  private final Connection conn;
  private final JDBCResources jdbc;
  private final ObjectStatements stmts;
  private final JDBCCollectionResources resources;

  @Inject
  ObjectExecuteGenerator(Connection conn, JDBCResources jdbc, JDBCCollectionResources resources, ObjectStatements stmts) {
    this.conn = conn;
    this.jdbc = jdbc;
    this.stmts = stmts;
    this.resources = resources;
  }

  @Override
  public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Only callable metadata can be turned into an execute statement.
    if (metadata instanceof JDBCCallableGeneratorMetadata == false) {
      throw new IllegalArgumentException();
    }
    JDBCCallableGeneratorMetadata objectMetadata = (JDBCCallableGeneratorMetadata)metadata;
    // This first pass, built without values, is what jdbc.parameters inspects to find which inputs
    // the request supplies.
    metadata = stmts.execute(objectMetadata);

    ImmutableMap<String, Object> parameters = jdbc.parameters(metadata, request);
    if (!parameters.isEmpty()) {
      // Need to recreate query to account for parameter values
      metadata = stmts.execute(objectMetadata, parameters);
    }
    // try-with-resources closes the call after rendering and commit, on success or failure.
    try (BindableCall call = jdbc.call(metadata, request, parameters)) {
      BindableCallResults results = call.execute();
      JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(metadata, results);
      itemResource(metadata).generate(request, response, outbound);
      // Commit comes after the response is generated, so a failure while rendering goes to the
      // catch blocks without committing.
      if (request.getAttribute("x-ords-sessionless-transaction-id") == null) {
        conn.commit();
    }
    } catch (SQLIntegrityConstraintViolationException sqlEx) {
      throw IntegrityConstraintViolations.handle(sqlEx);
    } catch (Throwable t) {
      throw AutoRestGeneratorErrors.getInstance().handle(t);
    }
  }
  /**
   * Copies the editable flag for any metadata, and the metadata flag, ignored fields and key-field
   * settings only when the metadata is JDBC resource metadata.
   */
  protected JDBCCallableItemResource itemResource(ResourceGeneratorMetadata metadata) {
    JDBCCallableItemResource.Builder item = resources.callItem();
    item.editable(metadata.editable());
    if (metadata instanceof JDBCResourceGeneratorMetadata) {
      JDBCResourceGeneratorMetadata jdbcMetadata = (JDBCResourceGeneratorMetadata)metadata;
      item.hasMetadata(jdbcMetadata.hasMetadata());
      item.ignoreFields(jdbcMetadata.ignoredFields());
      item.includeKeyFields(jdbcMetadata.includeKeyFields());
      item.keyFields(jdbcMetadata.keyFields());
      
    }
    return item.build();
    
  }
}
