/*
 * Serves the JSON collection of a table-like object. service checks that the metadata is tabular
 * and swaps it for the collection query from ObjectStatements. Running the query, paging by item
 * offset as the annotation declares, and rendering are left to JSONResourceGeneratorBase.
 */
package oracle.dbtools.rest.resource.generator.object;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorPagination;
import oracle.dbtools.rest.resource.generator.json.JSONResourceGeneratorBase;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.XMLDocumentProvider;

/**
 * Generates JSON collections for AutoRest enabled collections.
 *
 */
@Provides
@Named("object/collection")
@ResourceGeneratorPagination(PaginationStrategy.ITEM_OFFSET)
public class ObjectCollectionGenerator extends JSONResourceGeneratorBase implements ResourceGenerator {

  /**
   * Turns object metadata into query metadata on each request; holds no request state.
   */
  private final ObjectStatements stmts;
  
  @Inject
  ObjectCollectionGenerator(JDBCResources jdbc, JDBCCollectionResources resources, Pagination pagination, ObjectStatements stmts, SQLDependencies sqlDeps, XMLDocumentProvider xmlDocumentProvider) {
    // Fixes the resource type as COLLECTION for the base class; the other dependencies pass
    // through unchanged.
    super(jdbc, resources, pagination, ResourceType.COLLECTION, sqlDeps, xmlDocumentProvider);
    this.stmts = stmts;
  }

  @Override
  public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    // Other metadata types cannot yield a collection query and are treated as argument errors.
    if (!(metadata instanceof JDBCTabularGeneratorMetadata)) {
        throw new IllegalArgumentException();
    }
    JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata)metadata;
    // Reassigned so the base class receives the derived query metadata rather than the raw object
    // metadata.
    metadata = stmts.collectionQuery(objectMetadata);
    super.service(metadata, request, response);
  }
}
