package oracle.dbtools.rest.metadata.catalog.swagger;

import java.util.List;

import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.rest.metadata.catalog.swagger.model.Handler;

/**
 * Finds the bind variables a SQL or PL/SQL text uses.
 */
public interface BindExtractor {

	/**
	 * The binds of the text, each once, in order of first use.
	 */
	List<Bind> getBinds(String text);

	/**
	 * The binds of the handler's source.
	 */
	List<Bind> getBinds(Handler handler);
}
