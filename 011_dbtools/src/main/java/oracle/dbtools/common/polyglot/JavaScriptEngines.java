/*
 * Hands each request a JavaScriptEngine wrapper around the javascript engine of the Java scripting
 * API, found through a ScriptEngineManager created once per instance. The engine is looked up on
 * every call to get, and each wrapper keeps the one it found. When none is found, the wrapper
 * still hands out empty bindings, and eval fails instead.
 */
package oracle.dbtools.common.polyglot;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;
import javax.servlet.http.HttpServletRequest;

import jakarta.inject.Inject;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.polyglot.JavaScriptEngine;

/**
 * Gives the JavaScript engine requests run scripts with: the <code>javascript</code> engine of
 * the Java scripting API found on the class path. When there is none, evaluating a script fails
 * with a {@link ScriptException}.
 */
@Provides
public class JavaScriptEngines {
	/**
	 * The manager is bound to this class's loader, so only engines visible to that loader are
	 * found.
	 */
	private final ScriptEngineManager manager;

	@Inject
	public JavaScriptEngines() {
		this.manager = new ScriptEngineManager(JavaScriptEngines.class.getClassLoader());
	}

	/**
	 * @param request the request the scripts run for
	 * @return an engine for the scripts of the request
	 */
	public JavaScriptEngine get(HttpServletRequest request) {
		ScriptEngine engine = manager.getEngineByName("javascript");
		return new JavaScriptEngine() {
			@Override
			public Bindings createBindings() {
				// Without an engine, callers still get a usable SimpleBindings to fill before eval
				// reports the missing engine.
				return engine == null ? new SimpleBindings() : engine.createBindings();
			}

			@Override
			public Object eval(String source, Bindings bindings) throws ScriptException {
				if (engine == null) {
					throw new ScriptException("No JavaScript engine is available");
				}
				return engine.eval(source, bindings);
			}
		};
	}
}
