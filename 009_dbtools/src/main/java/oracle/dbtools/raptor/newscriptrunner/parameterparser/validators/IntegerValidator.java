/*
 * Parses a parameter string as an Integer, failing validation with the parameter name when the
 * text is not a valid int, and parses comma-separated allowed values.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.List;

import oracle.dbtools.raptor.newscriptrunner.parameterparser.ParmResources;
import oracle.dbtools.raptor.newscriptrunner.parameterparser.exception.ParameterFailedValidationException;

public class IntegerValidator extends AbstractValidatorService<Integer> {

	@Override
	public Integer getParameter(String parm) throws ParameterFailedValidationException {
		try {
			return Integer.parseInt(parm);
		}catch (Exception e) {
			throw new ParameterFailedValidationException(ParmResources.format("BAD_PARM_VALUE", parm,pName, "Integer"));
		}
	}

	@Override	
	public String parmToString() {
			return String.valueOf(parmValue);	
	}

	@Override
	public List<Integer> StringToTypeList(String stringList) {
		try {
			String[] tempArray = stringList.split(",");
			for(String number: tempArray) {
				// Trimmed items are appended to the inherited allowedValues, which is then
				// returned; "1, 2" adds 1 and 2, but any non-number such as "1,x" makes the method
				// return null.
				allowedValues.add(Integer.parseInt(number.trim()));
			}
		} catch (Exception e) {
			return null;
		}
		return allowedValues;

	}

}
