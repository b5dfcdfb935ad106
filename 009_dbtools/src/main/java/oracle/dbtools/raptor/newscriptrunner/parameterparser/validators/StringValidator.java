/*
 * Passes string parameters through unchanged; list text is split on commas and trimmed, so "a, b
 * ,c" gives a, b and c.
 */
package oracle.dbtools.raptor.newscriptrunner.parameterparser.validators;

import java.util.ArrayList;
import java.util.List;

public class StringValidator extends AbstractValidatorService<String> {


	@Override
	public String getParameter(String parm) {
		return parm;
	}

	@Override	
	public String parmToString() {
		return parmValue;
		
	}

	@Override
	public List<String> StringToTypeList(String stringList) {
		List<String> values = new ArrayList<String>();
		try {
			for(String val: stringList.split(",")){
				values.add(val.trim());
			}
			return values;


		} catch (Exception e) {
			// Reached when the input is null, since split then throws.
			return null;
		}


	}


}
