package oracle.dbtools.rest.metadata.catalog.swagger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Module;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;

class OpenAPIModelGeneratorImplTest {

	@Test
	void anExplicitPathParameterIsWrittenAsOneParameter() throws Exception {
		OpenAPIModelGeneratorImpl generator = new OpenAPIModelGeneratorImpl(null, new JSONStreamsProvider(), false, null);
		Parameter id = new Parameter();
		id.name = "id";
		id.bindName = "id";
		id.sourceType = "URI";
		id.accessMethod = "IN";
		id.paramType = "INT";
		Handler handler = new Handler();
		handler.method = "GET";
		handler.parameters.put(id.bindName, id);
		StringBuilder out = new StringBuilder();
		JSONWriter json = new JSONStreamsProvider().jsonWriter(out);
		json.startObject();
		generator.writeRequestBodyParameters(json, new Module(), handler, new TreeSet<>(), new ArrayList<>(), new TreeSet<>(),
				generator.new PayLoadCounter(), new ArrayList<>());
		json.endObject();
		json.flush();
		assertEquals("{\"parameters\":[{\"name\":\"id\",\"in\":\"path\",\"schema\":{\"type\":\"integer\",\"pattern\":\"^[-+]?[0-9]+$\"},"
				+ "\"required\":true}]}", out.toString());
	}
}
