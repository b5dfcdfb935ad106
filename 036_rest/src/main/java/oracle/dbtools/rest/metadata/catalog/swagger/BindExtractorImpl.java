/*
 * Returns bind variables by handing a text, or a handler's source, to the shared SQL parser
 * instance. Null or empty input never reaches the parser.
 */
package oracle.dbtools.rest.metadata.catalog.swagger;

import jakarta.inject.Inject;

import java.util.Collections;
import java.util.List;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Parser;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;

/**
 * Finds binds with the SQL parser.
 */
@Provides
public class BindExtractorImpl implements BindExtractor {

	@Inject
	public BindExtractorImpl() {
	}

	@Override
	public List<Bind> getBinds(String text) {
		// Returns an immutable empty list when there is no text.
		if (text == null || text.isEmpty()) {
			return Collections.emptyList();
		}
		// The parser's list is returned as it stands, without a copy.
		return Parser.getInstance().getBinds(text, false);
	}

	@Override
	public List<Bind> getBinds(Handler handler) {
		// A null handler throws NullPointerException; a null source gives an empty list.
		return getBinds(handler.source);
	}
}
