package oracle.dbtools.idcs;

import oracle.dbtools.baas.crypto.BAASSecretHandler;

/**
 * The administrator credentials of the identity cloud service domain of the BAAS services.
 */
public interface IDCSSecretHandler extends BAASSecretHandler {
}
