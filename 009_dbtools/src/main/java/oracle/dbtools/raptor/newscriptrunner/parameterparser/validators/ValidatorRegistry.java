/*
 * Holds validators in one static map keyed by their class's simple name, so registering a second
 * instance of a class replaces the first; getAllValidators hands out the map itself.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.HashMap;

public class ValidatorRegistry {

	static HashMap<String, AbstractValidatorService<?>> validators = new HashMap<String, AbstractValidatorService<?>>();
	
	public static synchronized void addValidator(AbstractValidatorService<?> validator){
		validators.put(validator.getClass().getSimpleName(), validator);
		
	}
	
	public static synchronized HashMap<String, AbstractValidatorService<?>> getAllValidators(){
		return validators;
	}
	
	public static synchronized AbstractValidatorService<?> getValidator(String className){
		return validators.get(className);
	}
	
}
