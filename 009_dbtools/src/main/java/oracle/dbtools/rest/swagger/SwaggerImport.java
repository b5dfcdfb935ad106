/*
 * Converts Swagger or OpenAPI JSON text into a PL/SQL script that defines an ORDS module with its
 * role and privilege.
 */
package oracle.dbtools.rest.swagger;

import oracle.dbtools.rest.model.RestModule;

public class SwaggerImport {

	private final SwaggerReader reader = new SwaggerReader();
	
	public String importSwagger(String swaggerInput) {
		RestModule module = this.reader.read(swaggerInput);
		RestSwaggerGen gen = new RestSwaggerGen();
		gen.visitModuleAndPrivileges(module);
		return gen.getContents();
	}


}
