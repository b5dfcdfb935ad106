/*
 * Discovers validator implementations through Java's ServiceLoader and copies each one into
 * ValidatorRegistry when registerServices is called, so that call must come before registry
 * lookups can find them.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.Iterator;
import java.util.ServiceLoader;

public class ValidatorServiceLoader {

	private static ValidatorServiceLoader service;
	private final ServiceLoader<AbstractValidatorService> loader = ServiceLoader.load(AbstractValidatorService.class);
	
	  /**
	   * Creates the single shared instance on first call; synchronized so concurrent callers get
	   * the same one.
	   */
	  public static synchronized ValidatorServiceLoader getInstance() {
		    if (service == null) {
		      service = new ValidatorServiceLoader();
		    }
		    return service;
	  }
	   
	/*
	 * validator services can be loaded here
	 */
	  public Iterator<AbstractValidatorService> getIterator(){
		Iterator<AbstractValidatorService> services = loader.iterator();
		return services;  
	  }
	   
	   
	  public void registerServices() {
	    Iterator<AbstractValidatorService> validators = loader.iterator();
	    

	    while(validators.hasNext()) {
	      AbstractValidatorService v = validators.next();
	      ValidatorRegistry.addValidator(v);
	    }   
	  }
	
}
