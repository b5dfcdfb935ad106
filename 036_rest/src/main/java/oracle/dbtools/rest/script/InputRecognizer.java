package oracle.dbtools.rest.script;

import oracle.dbtools.rest.script.model.Script;

/**
 * Recognizes a script in some input.
 */
public interface InputRecognizer {

	/**
	 * The script recognized.
	 */
	Script getScript();
}
