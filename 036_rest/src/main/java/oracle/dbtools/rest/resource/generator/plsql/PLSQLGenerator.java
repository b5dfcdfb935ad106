/*
 * Runs a PL/SQL block for an HTTP request and writes the block's outcome as the response. service
 * may first rebuild the handler metadata from script XML. It then binds the request into a call,
 * initialises the web agent, executes the call and reads the outbound parameters. Outbound headers
 * go onto the response, except a status-code header, which sets the status instead. With no
 * outbound parameters the web agent renders the response; otherwise itemResource builds a JSON
 * item from them, and the work is committed unless the request belongs to a sessionless
 * transaction.
 */
package oracle.dbtools.rest.resource.generator.plsql;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.rest.owa.OracleWebAgent;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorSQLDependencies;
import oracle.dbtools.rest.resource.generator.XMLResourceUtility;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.generator.json.JDBCResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.jdbc.JDBCCallableItemResource;
import oracle.dbtools.rest.resource.jdbc.JDBCCollectionResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.XMLDocumentProvider;

/**
 * PLSQLGenerator
 */
@ResourceGeneratorDescription (
        label = @TranslatableText(type=ResourceGeneratorMessages.class, id="PLSQL_LABEL"),
        description = @TranslatableText(type=ResourceGeneratorMessages.class, id="PLSQL_DESCRIPTION"),
        example="begin insert into media values(:path,:content_type,:body); end;"
        )
@Provides
@Named("plsql/block")
public class PLSQLGenerator implements ResourceGenerator {
    
    @Inject
    PLSQLGenerator(JDBCResources jdbc, OracleWebAgent owa, JDBCCollectionResources resources, ResourceGeneratorSQLDependencies sqlDeps, XMLDocumentProvider xmlDocumentProvider) {
        // The connection committed at the end of service is taken from sqlDeps here, so both refer
        // to the same object for the life of this generator.
        this.conn = sqlDeps.conn;
        this.jdbc = jdbc;
        this.owa = owa;
        this.resources = resources;
        this.sqlDeps = sqlDeps;
        this.xmlDocumentProvider = xmlDocumentProvider;
    }

    @Override
    public void service(ResourceGeneratorMetadata metadata, 
                        HttpServletRequest request, 
                        HttpServletResponse response) throws ServletException, IOException {
        ResourceGeneratorMetadata specificMetadata = metadata;
        // XML script content is turned into new metadata first; binding, outbound mapping and item
        // building then all use specificMetadata, not the metadata passed in.
        if (specificMetadata.content().contentKind() == ResourceHandlerContent.ContentKind.XML) {
            specificMetadata = XMLResourceUtility.createMetadataFromScriptXML(specificMetadata, sqlDeps, request , xmlDocumentProvider);
        }
        try {
            // try-with-resources closes the call only after rendering and the commit, which both
            // run inside this block.
            try (BindableCall call = jdbc.call(specificMetadata, request)) {
                
                // The web agent is initialised with this request before the block executes;
                // renderResponse below is called on this same agent.
                owa.init(request);
                BindableCallResults results = call.execute();
                
                JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(specificMetadata, results);
                
                // Status defaults to 200. A header matching the internal status-code name is
                // consumed rather than forwarded and replaces that default, and if several appear
                // the last one wins; for example, an outbound status header whose value
                // HttpStatusCode.statusCode maps to 201 gives a 201 response that does not carry
                // that header.
                int status = 200;
                for (Iterator<Map.Entry<String, String>> headers = outbound.headers().entries().iterator(); headers.hasNext();) {
                    Map.Entry<String, String> header = headers.next();
                    if (InternalHeaders.STATUS_CODE.matches(header.getKey())) {
                        status = HttpStatusCode.statusCode(header.getValue());
                    } else {
                        response.addHeader(header.getKey(), header.getValue());
                    }
                }
                // Set only after every header has been seen, so an override from the loop takes
                // effect.
                response.setStatus(status);
                // Zero outbound parameters means the web agent renders the response; any outbound
                // parameter switches to a JSON item built from them.
                if (outbound.parameters().size() == 0) {
                    owa.renderResponse(response);
                } else {
                    // JSON is only a default: a content type already set on the response is kept.
                    if (response.getContentType() == null) {
                        response.setContentType(ContentTypes.JSON.mediaType());
                    }
                    itemResource(specificMetadata).generate(request, response, outbound);
                }
                // within a sessionless transaction the commit is left to the transaction owner
                if (request.getAttribute("x-ords-sessionless-transaction-id") == null) {
                    conn.commit();
                }
            }
        } catch (SQLException e) {
            // Database failures go to the shared error handler, and its result is thrown in their
            // place.
            throw ResourceGeneratorErrors.getInstance().handle(e);
        } catch (ContentType.IllegalContentTypeException e) {
            // Only the message of a content-type error reaches the handler.
            throw ResourceGeneratorErrors.getInstance().handle(e.getMessage());
        } 
    }
    
    // Builds the renderer for outbound parameters. editable is always copied; the metadata flag,
    // ignored fields and key settings are copied only when the metadata is the JDBC-specific kind,
    // otherwise the builder's own values stand.
    protected JDBCCallableItemResource itemResource(ResourceGeneratorMetadata metadata) {
        JDBCCallableItemResource.Builder item = resources.callItem();
        item.editable(metadata.editable());
        if (metadata instanceof JDBCResourceGeneratorMetadata) {
            JDBCResourceGeneratorMetadata jdbcMetadata = (JDBCResourceGeneratorMetadata) metadata;
            item.hasMetadata(jdbcMetadata.hasMetadata());
            item.ignoreFields(jdbcMetadata.ignoredFields());
            item.includeKeyFields(jdbcMetadata.includeKeyFields());
            item.keyFields(jdbcMetadata.keyFields());
        }
        return item.build();
    }
    
    private final Connection conn;
    private final JDBCResources jdbc;
    private final OracleWebAgent owa;
    private final JDBCCollectionResources resources;
    private final SQLDependencies sqlDeps;
    private final XMLDocumentProvider xmlDocumentProvider;
}
