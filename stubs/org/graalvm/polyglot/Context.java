// Stand-in for org.graalvm.polyglot.Context of the GraalVM SDK: the polyglot API without any
// language engine, as on a JVM that is not GraalVM. As with the real API in that case, building a
// context fails with IllegalStateException.
package org.graalvm.polyglot;

public final class Context implements AutoCloseable {

	private Context() {
	}

	public static Builder newBuilder(String... permittedLanguages) {
		return new Builder(permittedLanguages);
	}

	@Override
	public void close() {
	}

	public Value eval(Source source) {
		throw Builder.noEngine();
	}

	public Value getBindings(String languageId) {
		throw Builder.noEngine();
	}

	public static final class Builder {

		private Builder(String... permittedLanguages) {
		}

		/**
		 * The flag is ignored here; the real builder applies it to the context it builds.
		 */
		public Builder allowAllAccess(boolean enabled) {
			return this;
		}

		/**
		 * @throws IllegalStateException as no language engine is installed
		 */
		public Context build() {
			throw noEngine();
		}

		static IllegalStateException noEngine() {
			return new IllegalStateException(
					"No language and polyglot implementation was found on the module-path or class-path.");
		}
	}
}
