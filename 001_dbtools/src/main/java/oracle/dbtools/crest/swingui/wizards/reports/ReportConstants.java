package oracle.dbtools.crest.swingui.wizards.reports;

/**
 * The diagram's report constants: only what the model calls of it; no drawing is done here.
 */
public class ReportConstants {

	public static ReportConstants classToNameMap;

	public Object get(Class classValue) {
		return null;
	}
}
