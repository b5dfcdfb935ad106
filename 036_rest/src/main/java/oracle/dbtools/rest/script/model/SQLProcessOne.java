/*
 * The kind of process that halts at the first failed request: stopOnError is fixed to true, and
 * its Builder only chooses what build creates.
 */
package oracle.dbtools.rest.script.model;

/**
 * A process whose requests are run in turn until one fails.
 */
public class SQLProcessOne extends SQLProcessBase {

	private SQLProcessOne(Builder builder) {
		super(builder);
	}

	@Override
	public boolean stopOnError() {
		return true;
	}

	/**
	 * Builds {@link SQLProcessOne} instances.
	 */
	public static class Builder extends SQLProcessBase.BuilderBase {

		@Override
		public SQLProcess build() {
			return new SQLProcessOne(this);
		}
	}
}
