/*
 * A 403 for a gateway request that names a procedure which may not be called. It has a single
 * reason keyed procedure, whose translatable message fills {0} with the procedure name as the
 * request gave it.
 */
package oracle.dbtools.apex;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;

/**
 * The PL/SQL procedure a gateway request names may not be called from a browser (403).
 */
public class ProcedureForbiddenException extends ForbiddenException {
	private static final long serialVersionUID = 1L;

	public ProcedureForbiddenException(String procedure) {
		super(Reason.reason("procedure", new TranslatableMessage(ApexMessages.class, ApexMessages.ModApex_2, "The procedure named {0} may not be called", procedure)));
	}
}
