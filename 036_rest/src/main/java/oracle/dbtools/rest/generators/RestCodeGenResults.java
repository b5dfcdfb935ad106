/*
 * Holds constants only and is never instantiated; NEWLINE keeps generated text the same on every
 * platform.
 */
package oracle.dbtools.rest.generators;

/**
 * Conventions of the code generated for REST services.
 */
public final class RestCodeGenResults {

	private RestCodeGenResults() {
	}

	/**
	 * The line separator of generated code, whatever the platform.
	 */
	public static final String NEWLINE = "\n";
}
