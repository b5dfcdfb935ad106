/*
 * Hands out fresh statement builders of the call or the query kind; it keeps no state, so the
 * static instance and injected instances behave the same.
 */
package oracle.dbtools.common.stmt;

import jakarta.inject.Inject;

import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Provides {@link Statements}; the shared instance serves code that is not injected.
 */
@Provides
public class StatementsProvider implements Statements {
	/**
	 * Created when the class loads, for callers that are not injected.
	 */
	private static final StatementsProvider INSTANCE = new StatementsProvider();

	@Inject
	public StatementsProvider() {
	}

	@Override
	public Statement.Builder call() {
		return Statement.builder(Statement.Kind.CALL);
	}

	@Override
	public Statement.Builder query() {
		return Statement.builder(Statement.Kind.QUERY);
	}

	public static Statements getInstance() {
		return INSTANCE;
	}
}
