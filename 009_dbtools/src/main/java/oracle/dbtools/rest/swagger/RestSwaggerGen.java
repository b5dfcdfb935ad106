/*
 * Builds a PL/SQL script of ORDS calls from a REST module model by appending every piece to one
 * shared StringBuilder, which getContents reads back. visitModuleAndPrivileges is the entry point.
 * It opens a block and walks module, templates, handlers and parameters through the overloaded
 * visit methods. Each of those writes one ORDS.DEFINE_* call and then moves on to its children. It
 * ends with a role and a privilege for the module. Each call is written as lines of "name => value
 * ," pairs, and the final comma is removed before the closing parenthesis. Every model value
 * placed inside quotes goes through escape.
 */
package oracle.dbtools.rest.swagger;

import java.util.List;

import oracle.dbtools.rest.generators.RestCodeGenResults;
import oracle.dbtools.rest.model.RestHandlerParameter;
import oracle.dbtools.rest.model.RestModule;
import oracle.dbtools.rest.model.RestResourceHandler;
import oracle.dbtools.rest.model.RestTemplate;

public class RestSwaggerGen {
	
	/**
	 * Every visit method appends to this buffer. It is never cleared, so one instance builds one
	 * script and a second run appends after the first.
	 */
	private final StringBuilder output = new StringBuilder();
	
	/**
	 * Returns the text built so far, which is a complete script only after
	 * visitModuleAndPrivileges has run.
	 */
	public String getContents() {
		return this.output.toString();
	}
	
	/**
	 * Wraps the module definition and its security setup in one anonymous block. It writes an
	 * outer BEGIN, then the define calls from visit, then a nested DECLARE block that creates the
	 * role "<name>_role" and a privilege "<name>_priv" tied to that role and module. After that
	 * come a COMMIT, END; and a "/" line. l_patterns is declared but never assigned, so an empty
	 * array is passed.
	 */
	public void visitModuleAndPrivileges(RestModule module) {
		output.append("BEGIN");
		output.append(RestCodeGenResults.NEWLINE);
		visit(module);
		output.append(RestCodeGenResults.NEWLINE);
		// create role and privilege for the module
		output.append("  DECLARE");
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    l_modules  owa.vc_arr;");
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    l_roles    owa.vc_arr;");
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    l_patterns owa.vc_arr;");
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    l_priv_id  number;");
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    l_role_id  number;");
		output.append(RestCodeGenResults.NEWLINE);
		output.append("  BEGIN");
		int roleCounter=1;
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    ORDS.CREATE_ROLE(p_role_name => '"+escape(module.getName())+"_role');");
		output.append(RestCodeGenResults.NEWLINE);
		// The post-increment writes index 1, so a module named hr yields "l_roles(1)   :=
		// 'hr_role';". The same pattern fills l_modules(1) below.
		output.append("    l_roles("+roleCounter++ +")   := '"+escape(module.getName())+"_role';");
		output.append(RestCodeGenResults.NEWLINE);
		int moduleCounter=1;
		output.append("    l_modules("+moduleCounter++ +") := '"+escape(module.getName())+"';");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("    ORDS.DEFINE_PRIVILEGE(");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("      p_privilege_name => '"+escape(module.getName())+"_priv',");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("      p_label          => '"+escape(module.getName())+"',");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("      p_description    => '"+escape(module.getName())+"',");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("      p_roles          => l_roles,");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("      p_modules        => l_modules,");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("      p_patterns       => l_patterns,");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("      p_comments       => '"+escape(module.getName())+"');");
    	output.append(RestCodeGenResults.NEWLINE);
    	// Closes the nested DECLARE block, so the COMMIT that follows runs in the outer block
    	// after the role and privilege calls.
    	output.append("    END;");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("  COMMIT;");
    	output.append(RestCodeGenResults.NEWLINE);
    	output.append("END;");
    	output.append(RestCodeGenResults.NEWLINE);
    	// The lone slash is what a SQL script runner uses to execute the block. No newline is
    	// written after it.
    	output.append("/");
	}
	
	/**
	 * Writes ORDS.DEFINE_MODULE, skipping the name, base path and comments when they are null. It
	 * always passes 25 items per page and 'NOT_PUBLISHED'. It then writes each template of the
	 * module in list order.
	 */
	public void visit(RestModule module) {
		output.append("  ORDS.DEFINE_MODULE(");
		if (module.getName() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_module_name    => '"+escape(module.getName())+"' ,");
		}
		if (module.getURIPrefix() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_base_path      => '"+escape(module.getURIPrefix())+"' ,");
		}
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    p_items_per_page => 25 ,");
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    p_status         => 'NOT_PUBLISHED' ,");
		if (module.getComments() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_comments       => '"+escape(module.getComments())+"'");
		}
		// remove any trailing ','
		if (this.output.charAt(this.output.length()-1) == ',') {
			this.output.deleteCharAt(this.output.length()-1);
		}
		output.append(");"); // close the parentheses
		output.append(RestCodeGenResults.NEWLINE);
		
		// now visit all templates (Resources)
		for (RestTemplate template : module.getTemplates()) {
			visit(template, module);
		}
	}
	/**
	 * Writes ORDS.DEFINE_TEMPLATE for one URI pattern, repeating the module name so the template
	 * attaches to that module. It then writes one handler per entry in the template's method-keyed
	 * handler map.
	 */
	public void visit(RestTemplate template, RestModule module) {
		output.append("  ORDS.DEFINE_TEMPLATE(");
		if (module.getName() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_module_name => '"+escape(module.getName())+"' ,");
		}
		if (template.getURIPattern() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_pattern     => '"+escape(template.getURIPattern())+"' ,");
		}
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    p_priority    => "+template.getPriority()+" ,");
		// Only whether an entity tag exists matters here; its value is never written, and the etag
		// type is always 'HASH'.
		if (template.getEntityTag() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_etag_type   => 'HASH' ,");
		}
		if (template.getEntityTagQuery() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_etag_query  => '"+escape(template.getEntityTagQuery())+"' ,");
		} else {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_etag_query  => NULL,");
		}
		if (template.getComments() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_comments    => '"+escape(template.getComments())+"'");
		}
		// remove any trailing ','
		if (this.output.charAt(this.output.length()-1) == ',') {
			this.output.deleteCharAt(this.output.length()-1);
		}
		output.append(");"); // close the parentheses
		output.append(RestCodeGenResults.NEWLINE);
		
		// now visit all resource handlers
		for (RestResourceHandler.HTTP_METHOD_TYPE method: template.getResourceHandlers().keySet()) {
			visit(template.getResourceHandlers().get(method), module, template);
		}
	}
	/**
	 * Writes ORDS.DEFINE_HANDLER identified by module name, pattern and method. It then writes a
	 * parameter definition, or a note, for each handler parameter.
	 */
	public void visit(RestResourceHandler handler, RestModule module, RestTemplate template) {
		output.append("  ORDS.DEFINE_HANDLER(");
		if (module.getName() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_module_name    => '"+escape(module.getName())+"' ,");
		}
		if (template.getURIPattern() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_pattern        => '"+escape(template.getURIPattern())+"' ,");
		}
		if (handler.getSourceType() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_source_type    => '"+ escape(handler.getSourceType())+"' ,");
		} else {
			// default to guessing it based on whether it GET or not.
			if ("GET".equalsIgnoreCase(handler.getMethodType().getType())) {
				output.append(RestCodeGenResults.NEWLINE);
				output.append("    p_source_type    => 'json/collection',");
				output.append(RestCodeGenResults.NEWLINE);
				output.append("    /*p_source_type  => 'json/item',*/");
				output.append(RestCodeGenResults.NEWLINE);
				output.append("    /*p_source_type  => 'plsql/block',*/");
				output.append(RestCodeGenResults.NEWLINE);
				output.append("    /*p_source_type  => 'resource/lob',*/");
			} else {
				output.append(RestCodeGenResults.NEWLINE);
				output.append("    p_source_type    => 'plsql/block',");
			}
		}
		if (handler.getMethodType() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_method         => '" + escape(handler.getMethodType()) +"' ,");
		}
		if (handler.getMimeTypes() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			// The mime types are joined into one comma-separated string before escaping. For
			// example, ["application/json","text/csv"] becomes 'application/json,text/csv'.
			output.append("    p_mimes_allowed  => '"+escape(listToCSV(handler.getMimeTypes())) +"' ,");
		}
		output.append(RestCodeGenResults.NEWLINE);
		// default 
		output.append("    p_items_per_page => 25 ,");
		if (handler.getComments() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_comments       => '"+escape(handler.getComments())+"',");
		}
		output.append(RestCodeGenResults.NEWLINE);
		output.append("    p_source         => ");
		// The handler SQL is always written as a quoted literal. A null SQL becomes the text
		// 'null' through escape.
		output.append("'" + escape(handler.getSQL()) + "'");
		// This comma is always added and then removed just below, so every handler call ends with
		// "');".
		output.append(",");
		
		
		// remove any trailing ','
		if (this.output.charAt(this.output.length()-1) == ',') {
			this.output.deleteCharAt(this.output.length()-1);
		}
		output.append(");"); // close the parentheses
		output.append(RestCodeGenResults.NEWLINE);
		
		// now visit all RestHandler parameters
		for (RestHandlerParameter param : handler.getParameters()) {
			visit(param, module, template, handler);
		}
	}
	
	/**
	 * For a parameter with a source type, writes ORDS.DEFINE_PARAMETER identified by module,
	 * pattern, method and parameter name. The source type and data type are upper-cased, and the
	 * access method is written as its toString text.
	 */
	public void visit(RestHandlerParameter parameter, RestModule module, RestTemplate template, RestResourceHandler handler) {
		// Without a source type no ORDS call is made. Instead, a PL/SQL block comment naming the
		// bind variable is written, and the method returns.
		if (parameter.getSourceType() == null) {
			// no need to define any parameters, as they can be dynamically be handled
			// by the ORDS Layer for this type of parameter. (Such as padding a URI p_uri parameter)
			output.append("  /* The parameter ");
			output.append(String.valueOf(parameter.getBindVariable()).replace("*/", "* /"));
			output.append(" can be refereneced in the handler's source as a bind");
			output.append(" without a definition in ORDS*/");
			return;
		}
		output.append("  ORDS.DEFINE_PARAMETER(");
		if (module.getName() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_module_name        => '"+escape(module.getName())+"' ,");
		}
		if (template.getURIPattern() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_pattern            => '"+escape(template.getURIPattern())+"' ,");
		}
		if (handler.getMethodType() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_method             => '"+escape(handler.getMethodType()) +"' ,");
		}
		
		if (parameter.getName() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_name               => '"+ escape(parameter.getName()) +"' ,");
		}
		if (parameter.getBindVariable() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_bind_variable_name => '"+escape(parameter.getBindVariable().toString()) +"' ,");
		}
		if (parameter.getSourceType() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_source_type        => '"+escape(parameter.getSourceType().getType().toUpperCase()) +"',");
		}
		if (parameter.getAccessMethod() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_access_method      => '"+escape(parameter.getAccessMethod().toString()) +"',");
		}
		if (parameter.getSourceType() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_param_type         => '"+escape(parameter.getDataType().getType().toUpperCase()) +"',");
		}
		if (parameter.getComments() != null) {
			output.append(RestCodeGenResults.NEWLINE);
			output.append("    p_comments           => '"+escape(parameter.getComments())+"'");
		}
		// remove any trailing ','
		if (this.output.charAt(this.output.length()-1) == ',') {
			this.output.deleteCharAt(this.output.length()-1);
		}
		output.append(");"); // close the parentheses
		output.append(RestCodeGenResults.NEWLINE);
	}

	/**
	 * Doubles each single quote so the value fits inside a quoted PL/SQL literal, so O'Brien
	 * becomes O''Brien. A null value becomes the four characters null.
	 */
	private static String escape(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Joins the items with commas and no spaces. A comma follows an item while its indexOf
	 * position is before the last index, so the final item gets none. An empty list gives "".
	 */
	private String listToCSV(List<String> items) {
		StringBuilder builder = new StringBuilder();
		for (String item : items) {
			builder.append(item);
			if ((items.size() - 1) > items.indexOf(item)) {
				builder.append(",");
			}
		}
		return builder.toString();
	}
	
}
