/*
 * Narrows the general parameter description to parameters read from XML modules. It adds a builder
 * with one setter per attribute: access, alias, kind, bind name, type and type system.
 */
package oracle.dbtools.rest.resource.modules.xml;

import oracle.dbtools.common.stmt.ParameterAccess;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.modules.ResourceParameter;

/**
 * A handler parameter as declared in an XML resource module.
 */
public interface XMLResourceParameter extends ResourceParameter {

	/**
	 * Builds {@link XMLResourceParameter} instances.
	 */
	interface Builder {

		Builder access(ParameterAccess access);

		Builder aliasing(String aliasing);

		XMLResourceParameter build();

		Builder kind(ResourceGeneratorParameter.Kind kind);

		Builder name(String name);

		Builder type(String type);

		Builder typeSystem(ResourceParameter.TypeSystem typeSystem);
	}
}
