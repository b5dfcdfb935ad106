/*
 * Parses raw JSON text into a RestModule. It uses the OpenAPI parser when the root has an openapi
 * key and the Swagger parser otherwise.
 */
package oracle.dbtools.rest.swagger;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;

import oracle.dbtools.rest.model.RestModule;

public class SwaggerReader {
	
    /** 
     * Read a JSON based document as a rest document model
     */
    public RestModule read(String rawJSON) {
        // convert String to JsonObject
    	
    	JsonReader reader             = toJSON(rawJSON);
        // readObject requires the text to be a JSON object; other input makes the reader throw.
        JsonObject root               = reader.readObject();
        RestParser parser = new SwaggerParser();
        
        // openapi is checked first, so a root holding both keys goes to the OpenAPI parser. A root
        // with neither key keeps the Swagger parser set above.
        if (isOpenAPI(root)) {
			// Use our parser
			parser = new OpenAPIParser();
		}else if (isSwagger(root)) {
			// Use our parser
			parser = new SwaggerParser();
		}
        
        RestModule module = null;
        // The reader is closed even when parsing throws. The result is null when the Swagger
        // parser rejects the version.
        try {
			module = parser.read(root);
		} finally {
			reader.close();
		}

        return module;
    }

    private JsonReader  toJSON(String json) {
		JsonReader reader = Json.createReader(new StringReader(json));
		return reader;
    }

	private boolean isSwagger(JsonObject node) {
		if (node.containsKey("swagger")) {
			return true;
		}
		return false;
	}

	private boolean isOpenAPI(JsonObject node) {
    	if (node.containsKey("openapi")) {
			return true;
		}
		return false;
	}

}
