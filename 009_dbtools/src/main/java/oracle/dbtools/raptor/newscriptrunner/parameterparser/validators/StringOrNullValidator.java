/*
 * Keeps string handling but overrides validate to perform no check.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

public class StringOrNullValidator extends StringValidator {

	@Override
	public void validate(String param){
		return;
	}

}
