/*
 * Parses a REST-enabled SQL JSON body with JSONRecognizer and checks that a bind of an object type
 * keeps every type component, in order.
 */
package oracle.dbtools.restsql.input;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.json.objects.JSONObjectsProvider;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.rest.script.SQLDependencies;
import oracle.dbtools.rest.script.model.Script;

class JSONRecognizerTest {

	@Test
	void aBindKeepsEveryComponentOfItsType() throws Exception {
		// Only the log and the two JSON providers are supplied; every other dependency is null.
		SQLDependencies deps = new SQLDependencies(Log.get(JSONRecognizerTest.class), null, null, null, null, null, null, null, null,
				new JSONObjectsProvider(), new JSONStreamsProvider(), null, null, null);
		// The request proxy answers getParameterMap with an empty map and returns null for every
		// other method.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, (self, method, args) -> "getParameterMap".equals(method.getName()) ? Map.of() : null);
		String body = "{\"statementText\":\"select :pt from dual\",\"binds\":[{\"name\":\"pt\",\"data_type\":\"HR.POINT_T\","
				+ "\"type_components\":[{\"data_type\":\"NUMBER\"},{\"data_type\":\"VARCHAR2\"}]}]}";
		Script script = new JSONRecognizer(new BufferedReader(new StringReader(body)), deps, request).getScript();
		// Takes the first item of the script, its first statement, and that statement's first
		// bind.
		DataType type = script.iterator().next().iterator().next().getBinds().get(0).getDataType();
		assertEquals(2, type.getTypeMetadata().getComponents().size());
		// Index 1 is the second component as written in the body, so both the count and the order
		// are kept.
		assertEquals("VARCHAR2", type.getTypeMetadata().getComponents().get(1).getValue().get_data_type());
	}
}
