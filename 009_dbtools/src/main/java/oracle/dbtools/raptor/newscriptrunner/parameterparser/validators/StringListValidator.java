/*
 * Treats a parameter as a comma-separated list of strings and, when allowed values are set,
 * requires every item to match one of them ignoring case.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ConnectionNotValidException;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public class StringListValidator extends StringValidator {

	@Override
	public boolean isListType() {
		return true;
	}

	@Override
	public void advancedCheck() throws ParameterFailedValidationException, ConnectionNotValidException {

		// With no allowed values any list passes; with allowed ON and OFF, "on, OFF" passes but
		// "on,maybe" fails naming maybe.
		if (allowedValues != null && allowedValues.size() >= 1) {
			List<String> vals = StringToTypeList(parmValue);
			for (String value: vals){
			    boolean fail = true;
				for (String good: allowedValues){
					if (value.equalsIgnoreCase(good)){
						fail = false;
					}
				}
				if (fail){
					throw new ParameterFailedValidationException(ParmResources.format("BAD_VAL_PARM", value, pName));
				}
			}
		}
	}

}
