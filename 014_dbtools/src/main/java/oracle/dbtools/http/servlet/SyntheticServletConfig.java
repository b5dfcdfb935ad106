/*
 * Provides a ServletConfig for code that needs one when no container is present. It holds a
 * context path for use within the package and init parameters passed as alternating name and value
 * arguments.
 */
package oracle.dbtools.http.servlet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * The configuration of the servlet a synthetic request is made for. There is no servlet container
 * behind it, so it has no servlet context.
 */
final class SyntheticServletConfig implements ServletConfig {

	private final String contextPath;
	/**
	 * Insertion ordered, so names are listed in the order they were passed; a repeated name keeps
	 * its last value but its first position.
	 */
	private final Map<String, String> initParameters = new LinkedHashMap<>();

	/**
	 * @param initParameters initialization parameters as name, value, name, value, ...
	 */
	SyntheticServletConfig(String contextPath, String... initParameters) {
		this.contextPath = contextPath;
		// Stepping by two while i + 1 is in range drops a trailing name with no value; for example
		// ("a", "1", "b") stores only a=1.
		for (int i = 0; i + 1 < initParameters.length; i += 2) {
			this.initParameters.put(initParameters[i], initParameters[i + 1]);
		}
	}

	String contextPath() {
		return contextPath;
	}

	@Override
	public String getServletName() {
		return "synthetic";
	}

	@Override
	public ServletContext getServletContext() {
		// Callers get null here, as there is no container context to return.
		return null;
	}

	@Override
	public String getInitParameter(String name) {
		return initParameters.get(name);
	}

	@Override
	public Enumeration<String> getInitParameterNames() {
		return Collections.enumeration(initParameters.keySet());
	}
}
