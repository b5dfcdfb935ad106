/*
 * Applies a JSON merge-patch request body to every row of a duality view that matches the required
 * q filter and replies with {"rowsUpdated": n}. Checks run in a fixed order: the Content-Type must
 * match JSON merge patch, q must be present, and the metadata must be tabular and a duality view.
 * The raw filter text is stored in the metadata and ObjectStatements.patchCollection builds the
 * statement. jdbc.call binds it from the request. After execution the count is written, with
 * commits skipped whenever the transaction id attribute is set.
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
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCDualityViewGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Generates PATCH for filter parameters.
 *
 * # curl -v -X PATCH -H "Content-Type: application/merge-patch+json" -d @/tmp/op.json http://127.0.0.1:8181/ords/hr/emp/?q={%22empno%22:7369}
 *
 */
@Provides
@Named("object/action;type=patch_filter")
public class ObjectFilterPatchGenerator implements ResourceGenerator {

  private final Connection conn;
  private final JDBCResources jdbc;
  private final ObjectStatements stmts;
  private final JSONStreams json;

  @Inject
  ObjectFilterPatchGenerator(Connection conn, JDBCResources jdbc, ObjectStatements stmts, JSONStreams json) {
    this.conn = conn;
    this.jdbc = jdbc;
    this.stmts = stmts;
    this.json = json;
  }

  @Override
  public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    String filterQuery = request.getParameter("q");
    ContentType requestContentType = ContentType.contentType(request.getContentType());
    // A missing or unparsed header gives null and fails here. Example: Content-Type
    // application/json does not match, and the WrongContentType message names both the received
    // and the expected type.
    if (requestContentType == null || requestContentType.matches(ContentTypes.JSON_MERGE_PATCH) == false) {
      throw new BadRequestException(Reason.reason("Content-Type", 
            new TranslatableMessage(ResourceGeneratorMessages.class, "WrongContentType", 
                                    "", requestContentType, ContentTypes.JSON_MERGE_PATCH)));
    }
      
    // Tested after the Content-Type, so a request lacking both is reported for its Content-Type.
    if (filterQuery == null) {
      throw new BadRequestException(Reason.reason("q", FILTER_MISSING));
    }
    if (metadata instanceof JDBCTabularGeneratorMetadata == false) {
      throw new IllegalArgumentException();
    }
    // Tabular metadata that is not a duality view is a client error here, unlike a non-tabular
    // type, which is an argument error.
    if (metadata instanceof JDBCDualityViewGeneratorMetadata == false) {
        throw new BadRequestException(Reason.reason("PATCH", PATCH_DV_ONLY));
    }
    
    JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
    // The q string is passed as received; the metadata it produces is what patchCollection builds
    // the update from.
    objectMetadata = objectMetadata.modify().jsonFilters(filterQuery).build();
    
    metadata = stmts.patchCollection(objectMetadata);
    // Unlike the delete generator, no separate parameter map is read; binding is left to jdbc.call
    // with the request.
    try (BindableCall call = jdbc.call(metadata, request)) {
      BindableCallResults results = call.execute();
      // Commits before writing the response, so the update stands even if writing the count then
      // fails.
      if (request.getAttribute("x-ords-sessionless-transaction-id") == null) {
        conn.commit();
      }
      response.setContentType(ContentTypes.JSON.mediaType());
      JSONWriter json = this.json.jsonWriter(response.getWriter());
      json.startObject();
      json.propertyName("rowsUpdated");
      // One statement runs, so the first entry of rowsAffected is the updated-row count.
      json.value(results.rowsAffected()[0]);
      json.endObject();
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
   * Reported under the reason name q when the filter parameter is absent.
   */
  private static final Translatable FILTER_MISSING =
      new TranslatableMessage(ResourceGeneratorMessages.class, "PatchMissingFilter", "");
      
  /**
   * Reported under the reason name PATCH when the metadata is tabular but not a duality view.
   */
  private static final Translatable PATCH_DV_ONLY =
      new TranslatableMessage(ResourceGeneratorMessages.class, "PatchDualityViewOnly", "");
}
