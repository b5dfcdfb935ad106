/*
 * Defines the read-only view of a resource module. It covers its name, description, version
 * markers, enable and disable conditions, allowed origins, page size, hooks and its ordered
 * templates. The nested Builder sets the same values one by one and adds templates before build
 * produces the module.
 */
package oracle.dbtools.rest.resource.modules.xml;

import java.util.List;

public interface XMLResourceModule {
	
	String describedBy();
	
	List<String> disabledBy();
	
	List<String> enabledBy();
	
	String enabledByCondition();

	String introducedSince();
	
	String name();

	List<String> originsAllowed();
	
	String dynamicAllowedOriginsSource();
	
	int pageSize();
	
	String parsingSchema();
	
	String preHook();
	
	boolean published();
	
	String removedSince();
	
	String resourceBundle();

	/**
	 * Templates belong to this module and are reached through its URI prefix.
	 */
	Iterable<? extends XMLResourceTemplate> templates();
	
	String uriPrefix();
	

	interface Builder {

		Builder add(Iterable<? extends XMLResourceTemplate> templates);
		
		Builder add(XMLResourceTemplate template);

		XMLResourceModule build();

		Builder describedBy(String describedBy);

		/**
		 * Varargs, so any number of names can be passed at once.
		 */
		Builder disabledBy(String ... disabledBy);
		
		/**
		 * Takes an explicit array, not varargs.
		 */
		Builder enabledBy(String[] strings);

		Builder enabledByCondition(String enabledByCondition);

		Builder introducedSince(String introducedSince);

		Builder name(String name);
		
		Builder originsAllowed(String ... originsAllowed);
		
		Builder pageSize(int pageSize);
		
		Builder parsingSchema(String parsingSchema);
		
		Builder preHook(String preHook);
		
		Builder published(boolean published);
		
		Builder removedSince(String removedSince);

		Builder uriPrefix(String uriPrefix);
		
		Builder resourceBundle(String resourceBundle);
	}

	
	
}
