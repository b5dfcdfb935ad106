/*
 * Implements BAASSecretHandlerProvider by always throwing GetException with IDCSSetup's 501 code
 * and message, so a caller's catch sees code 501. The connection and adapter it is built with are
 * stored as given.
 */
package oracle.dbtools.idcs;

import java.sql.Connection;

import oracle.dbtools.baas.crypto.BAASSecretHandler;
import oracle.dbtools.baas.crypto.BAASSecretHandlerProvider;

/**
 * Plain stand-in: the identity cloud service administrator credentials cannot be had in this
 * build, so getting them fails with 501 Not Implemented.
 */
public class IDCSSecretHandlerProvider implements BAASSecretHandlerProvider {
	private final Connection conn;
	private final IDCSSecretStoreAdapter adapter;

	public IDCSSecretHandlerProvider(Connection conn, IDCSSecretStoreAdapter adapter) {
		this.conn = conn;
		this.adapter = adapter;
	}

	@Override
	public BAASSecretHandler getHandler() throws GetException {
		throw new GetException(IDCSSetup.NOT_IMPLEMENTED, IDCSSetup.NOT_AVAILABLE);
	}
}
