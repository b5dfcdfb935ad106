package oracle.dbtools.core.oci;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

import org.apache.sshd.common.config.keys.writer.KeyPairResourceWriter;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.util.io.output.SecureByteArrayOutputStream;

/**
 * Provides RSA key pair for OCI DB Tools Connection session, and a time based ID for the session.
 */
final class SessionKey
{
    /**
     * Shared by all instances; generator creation fails only if the runtime lacks RSA.
     */
    private static final KeyPairGenerator keyPairGenerator;
    /**
     * A new key pair is generated per instance, and with the Holder below that happens once per
     * class loader.
     */
    private final KeyPair key = keyPairGenerator.generateKeyPair();
    /**
     * Millisecond time makes the ID differ between runs, not within one, since only one instance
     * exists.
     */
    private final String id = "dbtools-client-" + System.currentTimeMillis();

    private final String openSSHPublicKey;

    static
    {
        try
        {
            keyPairGenerator = KeyPairGenerator.getInstance("RSA");
        }
        catch (NoSuchAlgorithmException e) // should not happen
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lazy holder: the key is generated on first call to instance(), and class initialization
     * makes that thread-safe.
     */
    private static class Holder
    {
        private static final SessionKey INSTANCE = new SessionKey();
    }

    /**
     * Gets an application scoped session key to use for proxy authentication.
     * @return an application scoped session key to use for proxy authentication.
     */
    static SessionKey instance()
    {
        return Holder.INSTANCE;
    }

    private SessionKey()
    {
        String publicKey = null;

        KeyPairResourceWriter writer = OpenSSHKeyPairResourceWriter.INSTANCE;
        try (ByteArrayOutputStream bos = new SecureByteArrayOutputStream())
        {
            // The empty comment is written after the key in the authorized_keys line.
            writer.writePublicKey(key, "", bos);
            publicKey = bos.toString();
        }
        catch (IOException | GeneralSecurityException e)
        {
            // Write failures are not thrown; callers must handle a null public key.
            publicKey = null;
        }
        this.openSSHPublicKey = publicKey;
    }

    /**
     * Gets the key pair for this session.
     * @return  the key pair for this session.
     */
    KeyPair getKeyPair()
    {
        return key;
    }

    /**
     * Gets the RSA public key for the session key formatted for ssh authorized_keys
     * @return the RSA public key for the session key formatted for ssh authorized_keys, or null if it could not be
     * written.
     */
    String getOpenSSHPublicKey()
    {
        return openSSHPublicKey;
    }

    /**
     * Gets the ID of the session, built from the time the key was created.
     * @return ID of the session.
     */
    String getID()
    {
        return id;
    }
}
