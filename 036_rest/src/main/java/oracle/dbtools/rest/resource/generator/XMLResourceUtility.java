package oracle.dbtools.rest.resource.generator;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.rest.script.InputRecognitionException;
import oracle.dbtools.rest.script.InputRecognizer;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.XMLDocumentProvider;
import oracle.dbtools.rest.script.XMLRecognizer;
import oracle.dbtools.rest.script.model.Script;

public class XMLResourceUtility {
	/**
	 * Create a copy of the provided ResourceGeneratorMetadata whose content is the first SQL statement of the
	 * script recognized from the XML document.
	 * 
	 * @param metadata the metadata to base the result on.
	 * @param sqlDeps the SQL dependencies passed to the recognizer
	 * @param request the request being served
     * @param xmlDocumentProvider the thing that provides the XML document
	 * @return an updated ResourceGeneratorMetadata
	 * @throws InputRecognitionException if the script cannot be recognized
	 */
	public static ResourceGeneratorMetadata createMetadataFromScriptXML(ResourceGeneratorMetadata metadata, SQLDependencies sqlDeps, HttpServletRequest request, XMLDocumentProvider xmlDocumentProvider) throws InputRecognitionException  {		
    	// The recognizer gets the original metadata, the SQL dependencies and the request, so
    	// recognition can depend on all three.
    	InputRecognizer inputRecognizer = new XMLRecognizer( metadata, sqlDeps, request,xmlDocumentProvider);
        Script script =inputRecognizer.getScript();
		// Only content is replaced; pattern, parameters, pagination and the other fields come from
		// the original metadata, except allowedOrigins, which modify() does not copy.
		return  metadata.modify().content(script.getFirstSQLStatement()).build();
	}

}
