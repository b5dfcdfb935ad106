package oracle.dbtools.jdv;

import oracle.dbtools.crest.model.design.Design;

public class JDVUtil {

	public static Design getDesign() {
		return null;
	}
}
