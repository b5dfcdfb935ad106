/*
 * A 404 for a gateway request whose procedure cannot be accessed. It has a single reason keyed
 * procedure, whose translatable message fills {0} with the requested procedure name.
 */
package oracle.dbtools.apex;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.errors.NotFoundException;
import oracle.dbtools.http.errors.Reason;

/**
 * The PL/SQL procedure a gateway request names does not exist or cannot be called (404).
 */
public class ProcedureNotFoundException extends NotFoundException {
	private static final long serialVersionUID = 1L;

	public ProcedureNotFoundException(String procedure) {
		super(Reason.reason("procedure", new TranslatableMessage(ApexMessages.class, ApexMessages.ModApex_3, "The procedure named {0} could not be accessed", procedure)));
	}
}
