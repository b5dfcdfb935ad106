/*
 * Each instance looks up its own engine by the name js when it is built, and holds a separate
 * bindings map that starts empty; callers must check the engine for null.
 */
package oracle.arbori.scripting;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Runs JavaScript through the JVM's script engine, with shared globals. The engine is null on a
 * JVM that has no JavaScript engine (none ships with JDK 15 and later).
 */
public abstract class Scripting {
	private final ScriptEngine engine = new ScriptEngineManager().getEngineByName("js");
	private final GlobalMap globals = new GlobalMap();

	public ScriptEngine getEngine() {
		return engine;
	}

	public GlobalMap getGlobals() {
		return globals;
	}
}
