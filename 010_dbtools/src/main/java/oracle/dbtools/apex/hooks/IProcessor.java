/*
 * Lets an extension take over a gateway request. preProcess is asked before the procedure is
 * called and postProcess after it ran, with its results; HANDLED from either ends further
 * handling.
 */
package oracle.dbtools.apex.hooks;

import oracle.dbtools.apex.ModApexContext;
import oracle.dbtools.apex.OWAResults;

/**
 * An extension that may handle a PL/SQL gateway request itself, before the procedure runs, or its
 * page, after it ran.
 */
public interface IProcessor {

	enum STATUS {
		/**
		 * The processor answered; nothing more is done for the request.
		 */
		HANDLED,
		/**
		 * The request goes on as usual.
		 */
		NOT_HANDLED
	}

	STATUS preProcess(ModApexContext ctx);

	STATUS postProcess(ModApexContext ctx, OWAResults results);
}
