/*
 * Feeds one IN parameter of a GET handler to OpenAPIModelGeneratorImpl.writeRequestBodyParameters
 * and compares the JSON it writes. parametersOfGet wraps the output in an outer object so the
 * result is a complete document.
 */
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
		// A URI parameter of type INT becomes a required path parameter with an integer schema and
		// a signed-digits pattern.
		assertEquals("{\"parameters\":[{\"name\":\"id\",\"in\":\"path\",\"schema\":{\"type\":\"integer\",\"pattern\":\"^[-+]?[0-9]+$\"},"
				+ "\"required\":true}]}", parametersOfGet(explicitIn("id", "URI", "INT")));
	}

	@Test
	void anExplicitBodyParameterOfAComplexTypeClosesItsObjects() throws Exception {
		// A BODY parameter of SDO_GEOMETRY is written as a $ref to a components schema, keyed by
		// the parameter's name, and every object it opens is closed.
		assertEquals("{\"parameters\":[{\"shape\":{\"$ref\":\"#/components/schemas/SDO_GEOMETRY\"}}]}",
				parametersOfGet(explicitIn("shape", "BODY", "SDO_GEOMETRY")));
	}

	private static Parameter explicitIn(String name, String sourceType, String paramType) {
		Parameter parameter = new Parameter();
		parameter.name = name;
		parameter.bindName = name;
		parameter.sourceType = sourceType;
		parameter.accessMethod = "IN";
		parameter.paramType = paramType;
		return parameter;
	}

	/**
	 * Each call builds its own generator, handler and empty collections and a fresh
	 * PayLoadCounter, so no state carries between tests.
	 */
	private static String parametersOfGet(Parameter parameter) throws Exception {
		OpenAPIModelGeneratorImpl generator = new OpenAPIModelGeneratorImpl(null, new JSONStreamsProvider(), false, null);
		Handler handler = new Handler();
		handler.method = "GET";
		handler.parameters.put(parameter.bindName, parameter);
		StringBuilder out = new StringBuilder();
		JSONWriter json = new JSONStreamsProvider().jsonWriter(out);
		json.startObject();
		// The parameter is keyed by its bind name in the handler, as the generator receives it.
		generator.writeRequestBodyParameters(json, new Module(), handler, new TreeSet<>(), new ArrayList<>(), new TreeSet<>(),
				generator.new PayLoadCounter(), new ArrayList<>());
		json.endObject();
		json.flush();
		return out.toString();
	}
}
