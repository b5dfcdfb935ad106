package oracle.dbtools.crest.swingui.wizards.reports;

import java.util.HashMap;
import java.util.Map;

/**
 * The diagram's report constants: only what the model calls of it; no drawing is done here.
 */
public class ReportConstants {

	/** The names the search shows for the kinds of objects; none are set, as nothing is shown. */
	public static final Map<Class<?>, String> classToNameMap = new HashMap<Class<?>, String>();
}
