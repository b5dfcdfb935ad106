/*
 * Deletes every row of a table-like object that matches the required q filter and replies with
 * JSON of the form {"rowsDeleted": n}. service derives the object's collection query with
 * pagination switched off. It gets that query's statement for the request and wraps it as delete
 * from( … ). It then binds the request's parameter values, executes, writes the count and commits
 * unless the transaction id attribute is set. The call is closed in finally whatever the outcome.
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

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Generates DELETE for filter parameters.
 *
 * # curl -v -X DELETE -d @/tmp/op.json
 * http://127.0.0.1:8181/ords/hr/emp/?q={%22empno%22:7369}
 *
 */
@Provides
@Named("object/action;type=delete_filter")
public class ObjectFilterDeleteGenerator implements ResourceGenerator {

  private final Connection conn;
  private final JDBCResources jdbc;
  /**
   * Creates the bindable call from the injected connection and the wrapped statement.
   */
  private final JDBCStatements jdbcStatements;
  private final JSONStreams json;
  private final ObjectStatements stmts;

  @Inject
  ObjectFilterDeleteGenerator(Connection conn, JDBCResources jdbc, JDBCStatements jdbcStatements, JSONStreams json, ObjectStatements stmts) {
    this.conn = conn;
    this.jdbc = jdbc;
    this.jdbcStatements = jdbcStatements;
    this.json = json;
    this.stmts = stmts;
  }

  @Override
  public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Only presence is tested. The filter is checked before the metadata type, so a request
    // without q is reported as a bad request whatever the metadata.
    String filterQuery = request.getParameter("q");
    if (filterQuery == null) {
      throw new BadRequestException(Reason.reason("q", FILTER_MISSING));
    }
    if (metadata instanceof JDBCTabularGeneratorMetadata == false) {
      throw new IllegalArgumentException();
    }
    JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
    // Pagination is set to NOT_PAGINATED on the derived collection query before the statement is
    // generated, so the statement being wrapped is built without paging.
    objectMetadata = stmts.collectionQuery(objectMetadata).modify().pagination(PaginationMetadata.NOT_PAGINATED).build();
    Statement queryStmt = jdbc.queryStatement(objectMetadata, request);

    // Values are read from the paginated-off metadata, so they match the statement being wrapped.
    ImmutableMap<String, Object> parameters = jdbc.parameters(objectMetadata, request);
    // Example: a query statement Q becomes delete from(Q), keeping Q's bind markers for the values
    // bound below.
    Statement stmt = queryStmt.modify().prepend("delete from(").append(")").build();
    // Closed once the request completes, on every path.
    BindableCall call = null;
    try {
      call = jdbcStatements.call(conn, stmt);
      call.bind(parameters);
      BindableCallResults results = call.execute();
      response.setContentType(ContentTypes.JSON.mediaType());
      // Shadows the json field with a writer bound to this response.
      JSONWriter json = this.json.jsonWriter(response.getWriter());
      json.startObject();
      json.propertyName("rowsDeleted");
      // One statement runs, so the first entry of rowsAffected is the deleted-row count.
      json.value(results.rowsAffected()[0]);
      json.endObject();
      // Commit runs only after the count has been written, so a write failure reaches the catch
      // blocks uncommitted.
      if (request.getAttribute("x-ords-sessionless-transaction-id") == null) {
        conn.commit();
      }
    } catch (SQLIntegrityConstraintViolationException sqlEx) {
      throw IntegrityConstraintViolations.handle(sqlEx);
    } catch (Throwable t) {
      throw AutoRestGeneratorErrors.getInstance().handle(t);
    } finally {
      // null when jdbcStatements.call itself threw, leaving nothing to close.
      if (call != null) {
        try {
          call.close();
        } catch (Exception e) {
          // the outcome of the delete is already decided; a failed close does not change it
        }
      }
    }
  }

  /**
   * Reported under the reason name q when the filter parameter is absent.
   */
  private static final Translatable FILTER_MISSING =
      new TranslatableMessage(ResourceGeneratorMessages.class, "DeleteMissingFilter", "");
}
