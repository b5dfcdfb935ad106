/*
 * Serves a single item of a tabular object as JSON. service checks the metadata type, derives item
 * query metadata from stmts.itemQuery, and hands that metadata to the JSON generator base. The
 * base then runs and renders the query, using the dependencies and the ITEM resource type given to
 * its constructor.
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
import oracle.dbtools.rest.resource.ResourceType;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.json.JSONResourceGeneratorBase;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.XMLDocumentProvider;

@Provides
@Named(value = "object/item")
public class ObjectItemGenerator extends JSONResourceGeneratorBase implements ResourceGenerator {

    private final ObjectStatements stmts;

    @Inject
    ObjectItemGenerator(final JDBCResources jdbc,
                        final JDBCCollectionResources resources,
                        final Pagination pagination,
                        final ObjectStatements stmts,
                        final SQLDependencies sqlDeps,
                        final XMLDocumentProvider xmlDocumentProvider) {
        // The base is set up with ResourceType.ITEM, and the injected dependencies are passed
        // through unchanged.
        super(jdbc, resources, pagination, ResourceType.ITEM, sqlDeps, xmlDocumentProvider);
        this.stmts = stmts;
    }

    @Override
    public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request,
                        final HttpServletResponse response) throws ServletException, IOException {
        // Only tabular metadata can be turned into an item query.
        if (!(metadata instanceof JDBCTabularGeneratorMetadata)) {
            throw new IllegalArgumentException();
        }
        JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata) metadata;
        // The base receives the derived query metadata, not the object metadata that arrived with
        // the request.
        final ResourceGeneratorMetadata stmtMeta = stmts.itemQuery(objectMetadata);
        super.service(stmtMeta, request, response);
    }

}
