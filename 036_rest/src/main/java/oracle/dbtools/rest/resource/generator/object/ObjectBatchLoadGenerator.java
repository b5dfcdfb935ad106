/*
 * Streams a request body into a bulk load of a table-like object and writes the load's plain-text
 * output to the response. service checks the metadata type and rejects requests that carry the
 * transaction id as a query parameter or header. It then starts a BatchLoad from the object name
 * and copies each request parameter into it. For duality views it sets a read service over the
 * view's data column and picks JSON reading for JSON content types. Column aliases derived from
 * the object's columns are attached last, then load reads the request input stream and writes the
 * response output stream.
 */
package oracle.dbtools.rest.resource.generator.object;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.Translatables;
import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.jdbc.batch.BatchLoad;
import oracle.dbtools.common.jdbc.batch.BatchLoading;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.data.readservice.ReadParmsAPI;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCDualityViewGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

/**
 * Generates batch loads for AutoREST-enabled collections.
 *
 */
@Provides
@Named("object/action;type=batch")
public class ObjectBatchLoadGenerator implements ResourceGenerator {

  /**
   * Injected factory; each request starts its own builder from it, so the instance keeps no
   * per-request state.
   */
  private final BatchLoading batchLoad;
  /**
   * Looked up first as a query parameter and then as a header by isSessionLessTransaction.
   */
  private static final String TRANSACTION_ID_ATTRIBUTE = "x-ords-sessionless-transaction-id";

  
  @Inject
  ObjectBatchLoadGenerator(BatchLoading batchLoad) {
    this.batchLoad = batchLoad;
  }
  @Override
  public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      // Only tabular metadata supplies the object name and columns the load needs; any other type
      // fails as an argument error, not as a client error.
      if (metadata instanceof JDBCTabularGeneratorMetadata == false) {
          throw new IllegalArgumentException();
      }
      JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
      String objectName = objectMetadata.objectName();
      // Checked before any builder or response work, so a rejected request gets the bad-request
      // error with nothing written.
      if (isSessionLessTransaction(request)) {
          Translatable reason = Translatables.notTranslatable("Sessionless transactions are not allowed");
          throw new BadRequestException(Reason.reason("request", reason));
      }
      BatchLoad.Builder batch = batchLoad.batchLoad(objectName);
      // Add parameters
      
      ImmutableMap.Builder<String,String> parameters = parameters(request);

      if (objectMetadata instanceof JDBCDualityViewGeneratorMetadata == true) {
          JDBCDualityViewGeneratorMetadata dvMetadata = (JDBCDualityViewGeneratorMetadata)metadata;
          // The read service is keyed by the name of the view's data column.
          batch.readServiceBuilder(DualityViewReadService.builder(dvMetadata.dataColumn().name()));
          ContentType contentType = ContentType.contentType(request.getContentType());
          // Example: a Content-Type of application/json or text/json selects the JSON service
          // type, while text/csv leaves the service type unset and adds a delimiter parameter
          // instead.
          if (ContentType.contentType("application/json").matches(contentType) || ContentType.contentType("text/json").matches(contentType)) {
              batch.readServiceType(ReadParmsAPI.SERVICE_TYPE.JSON);
          } else {
              parameters.add("delimiter", "");           
          }
      }
      // Built only after the duality-view branch so that any delimiter entry added there is
      // included.
      batch.parameters(parameters.build());
      Map<String,String> columnAliases = columnsAliases(objectMetadata);
      batch.columnAliases(columnAliases);
      
      // Set before the load writes anything to the output stream.
      response.setContentType("text/plain");
      // Run!
      batch.build().load(request.getInputStream(), response.getOutputStream());
  }
  
  /**
   * Runs the shared aliasing generator in ALIASING2NAME mode over every column of the object and
   * returns its map unchanged.
   */
  private Map<String,String> columnsAliases(JDBCTabularGeneratorMetadata objectMetadata) {
      Map<String, String> columnAliases = AliasingGenerator.ALIASINGGENERATOR.generateAliasings(AliasingGenerator.ALIASING2NAME, objectMetadata.columns());
      return columnAliases;
  }
    /**
     * Uses getParameter, so a parameter sent with several values contributes only its first value.
     * Returns the open builder rather than a built map so the caller can still add entries.
     */
    private ImmutableMap.Builder<String, String> parameters(HttpServletRequest request) {
        ImmutableMap.Builder<String, String> parameters = Immutables.maps().builder();
        Enumeration<String> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String name =paramNames.nextElement();
            String value = request.getParameter(name);
            parameters.add(name,value);
        }
        
        return parameters;
    }
    /**
     * Any value found counts, even an empty one, because only null is tested. The query parameter
     * is read first and the header is read only when the parameter is absent. Either one being
     * present gives true.
     */
    private boolean isSessionLessTransaction(HttpServletRequest request) {
        // First, retrieve it as a parameter
        String gtridStr = request.getParameter(TRANSACTION_ID_ATTRIBUTE);
        if (gtridStr == null) {
            gtridStr = request.getHeader(TRANSACTION_ID_ATTRIBUTE);
        }
        
        // Sessionless transaction
        if (gtridStr != null) {
            return true;
        }
        return false;
    }
}
