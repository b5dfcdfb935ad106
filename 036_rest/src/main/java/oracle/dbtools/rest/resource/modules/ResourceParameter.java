/*
 * Describes a handler parameter for the code that binds it: the bind name used in the statement,
 * the alias seen in requests and responses, its access direction and kind, and a type name read
 * within the chosen type system.
 */
package oracle.dbtools.rest.resource.modules;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;

/**
 * A parameter declared by a resource handler in its module definition.
 */
public interface ResourceParameter {

	/**
	 * The type system the {@link #type()} name belongs to.
	 */
	enum TypeSystem {
		/**
		 * Names used in XML module definitions, for example String, Integer or RESULTSET.
		 */
		XML,
		/**
		 * Database type names, for example VARCHAR2 or NUMBER.
		 */
		DATABASE
	}

	ParameterAccess access();

	/**
	 * The name the parameter has in requests and responses.
	 */
	String aliasing();

	ResourceGeneratorParameter.Kind kind();

	/**
	 * The bind variable name.
	 */
	String name();

	String type();

	TypeSystem typeSystem();
}
