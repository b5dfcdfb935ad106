package oracle.dbtools.rest.resource.generator;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Produces the response of a resource handler from its metadata. Implementations are provided under
 * the name of the handler source type they serve, for example {@code json/collection}.
 */
public interface ResourceGenerator {

	/**
	 * Services the request using the handler described by the metadata.
	 */
	void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;
}
