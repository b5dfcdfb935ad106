/*
 * The kind of process that keeps going after a failed request: stopOnError is fixed to false, and
 * its Builder differs from the base only in what build creates.
 */
package oracle.dbtools.rest.script.model;

/**
 * A process whose requests are all run, whether or not others fail.
 */
public class SQLProcessAll extends SQLProcessBase {

	private SQLProcessAll(Builder builder) {
		super(builder);
	}

	@Override
	public boolean stopOnError() {
		return false;
	}

	/**
	 * Builds {@link SQLProcessAll} instances.
	 */
	public static class Builder extends SQLProcessBase.BuilderBase {

		@Override
		public SQLProcess build() {
			return new SQLProcessAll(this);
		}
	}
}
