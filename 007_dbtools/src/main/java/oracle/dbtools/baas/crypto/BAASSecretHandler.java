package oracle.dbtools.baas.crypto;

/**
 * The secrets a BAAS project keeps for a sign in provider, such as a client id and secret.
 */
public interface BAASSecretHandler {
}
