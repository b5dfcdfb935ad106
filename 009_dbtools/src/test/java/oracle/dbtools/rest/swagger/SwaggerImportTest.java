/*
 * Turns small Swagger 2.0 JSON documents into REST module scripts with importSwagger and checks
 * fragments of the generated text.
 */
package oracle.dbtools.rest.swagger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SwaggerImportTest {

	@Test
	void swaggerDocumentBecomesModuleScript() {
		String script = new SwaggerImport().importSwagger("{\"swagger\":\"2.0\",\"basePath\":\"/hr/\",\"info\":{\"title\":\"hr\"},"
				+ "\"paths\":{\"/employees/{id}\":{\"get\":{\"summary\":\"One employee\",\"parameters\":["
				+ "{\"name\":\"id\",\"in\":\"path\",\"type\":\"integer\"},{\"name\":\"X-Trace\",\"in\":\"header\",\"type\":\"string\"}]}}}}");
		assertTrue(script.contains("p_base_path      => '/hr/'"), script);
		// The path /employees/{id} becomes the pattern employees/:id, without its leading slash.
		assertTrue(script.contains("p_pattern     => 'employees/:id'"), script);
		assertTrue(script.contains("/* The parameter id can be refereneced"), script);
		assertTrue(script.contains("p_source_type        => 'HEADER',"), script);
		// Either line separator is accepted before the closing slash, so the test doesn't depend
		// on the platform's separator.
		assertTrue(script.endsWith("END;\n/") || script.endsWith("END;\r\n/"), script);
	}

	@Test
	void swaggerDocumentWithoutBasePathBecomesModuleScript() {
		String script = new SwaggerImport().importSwagger("{\"swagger\":\"2.0\",\"info\":{\"title\":\"hr\"},"
				+ "\"paths\":{\"/employees/\":{\"get\":{\"summary\":\"All employees\"}}}}");
		// With no basePath the path still yields a pattern without its leading slash.
		assertTrue(script.contains("p_pattern     => 'employees/'"), script);
	}
}
