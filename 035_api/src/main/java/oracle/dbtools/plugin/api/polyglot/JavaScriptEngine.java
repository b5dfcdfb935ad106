package oracle.dbtools.plugin.api.polyglot;

import javax.script.Bindings;
import javax.script.ScriptException;

/**
 * Evaluates JavaScript source.
 */
public interface JavaScriptEngine {

	/**
	 * A new, empty set of variables for {@link #eval(String, Bindings)}.
	 */
	Bindings createBindings();

	/**
	 * Evaluates the source with the given variables in scope.
	 *
	 * @return the value of the script, or null
	 * @throws ScriptException when the script fails
	 */
	Object eval(String source, Bindings bindings) throws ScriptException;
}
