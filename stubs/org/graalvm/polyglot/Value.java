// Stand-in for org.graalvm.polyglot.Value of the GraalVM SDK: a value of a guest language. Values
// come only from a context, which cannot be built without a language engine, so none exists here.
package org.graalvm.polyglot;

/**
 * Unlike the real Value, every method here throws.
 */
public final class Value {

	private Value() {
	}

	public Value execute(Object... arguments) {
		throw Context.Builder.noEngine();
	}

	public Value getMember(String identifier) {
		throw Context.Builder.noEngine();
	}

	public Value invokeMember(String identifier, Object... arguments) {
		throw Context.Builder.noEngine();
	}
}
