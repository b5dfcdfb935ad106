/*
 * Serves a resource whose definition is an XML SQL script and answers with JSON. Each request
 * builds its own XMLRecognizer from the resource metadata, the request and the injected
 * dependencies, then turns the parsed Script over to a SQLExecutor that streams results through a
 * JSONSQLWriter. The two injected fields are the only shared state, and they are passed unchanged
 * into every helper. An IllegalArgumentException raised during recognition or execution becomes a
 * 400 response; any other exception propagates to the caller.
 */
package oracle.dbtools.restsql.serverside;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.XMLDocumentProvider;
import oracle.dbtools.rest.script.XMLRecognizer;
import oracle.dbtools.rest.script.model.ResponseFormat;
import oracle.dbtools.rest.script.model.ResponseFormatImpl;
import oracle.dbtools.rest.script.model.Script;
import oracle.dbtools.restsql.SQLMessages;
import oracle.dbtools.restsql.response.JSONSQLWriter;
import oracle.dbtools.restsql.response.SQLResponseWriter;
import oracle.dbtools.restsql.runner.SQLExecutor;

/**
 * Generator for resources that run an XML SQL script and
 * return the results as JSON.
 */
@ResourceGeneratorDescription(                
        label = @TranslatableText(
                type = ResourceGeneratorMessages.class, 
                id = "SQL_SCRIPT_LABEL"), 
        description = @TranslatableText(
                type = SQLMessages.class, 
                id = "SQL_SCRIPT_DESCRIPTION") , 
        example = "<script>" +
                "<statements id=\"1\">" +
                "<query id=\"1\" minversion=\"11\" maxversion=\"11.99.99.99.99\">" + 
                "<sql><![CDATA[SELECT :meid as MEID, :collectiontime as CollectionTime FROM DUAL]]></sql>" +
                "</query>" +
                "</script>" ) 

@Provides

@Named(SQLScriptGenerator.SQL_SCRIPT_GENERATOR_TYPE)

public class SQLScriptGenerator implements ResourceGenerator {
    
    /**
     * Handed to the recognizer, the writer and the executor alike, so all three work with the same
     * dependency set.
     */
    private final SQLDependencies sqlDeps;
    private final XMLDocumentProvider xmlDocumentProvider;
    
    public static final String SQL_SCRIPT_GENERATOR_TYPE = "sql/script";
    

    @Inject
    SQLScriptGenerator(SQLDependencies sqlDeps, XMLDocumentProvider xmlDocumentProvider) {
        this.sqlDeps = sqlDeps;
        this.xmlDocumentProvider = xmlDocumentProvider;
    }

    public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // Obtaining the writer first commits the response to character output, so the output
        // stream can no longer be used for this response.
        response.getWriter();

        Script script = null;

        try { 
            // Recognize Script
            InputRecognizer inputRecognizer = new XMLRecognizer(metadata, sqlDeps, request, xmlDocumentProvider);
            // The script comes from both the resource metadata and the incoming request, so it is
            // recognized again on every call.
            script = inputRecognizer.getScript();
            
            // SetResponseFormat
            response.setContentType(ContentTypes.JSON.mediaType());
                
            // With all four flags false, the JSON holds only statement results, with no bind
            // values, result set metadata, statement information or SQL text.
            ResponseFormat responseFormat = new ResponseFormatImpl.Builder().setBinds(false).setResultSetMetaData(false).setStatementInformation(false)
                .setStatementText(false).build(); 
            
            // Output results to Writer object
            SQLResponseWriter writer1 = new JSONSQLWriter(request, response, sqlDeps, responseFormat);
            SQLExecutor sqlExecutor = new SQLExecutor(sqlDeps);
            // Execute Script
            sqlExecutor.executeScript(script, writer1,request,response); 
            
            
        } catch (IllegalArgumentException iae) {
            // Bad input from recognition or execution is reported as a bare 400 with no body of
            // its own.
            response.sendError(HttpServletResponse.SC_BAD_REQUEST );
            response.flushBuffer();
        }
    }
}
