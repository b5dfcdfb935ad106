/*
 * Encrypts and decrypts named text secrets into Base64 character data wrapped in
 * SecureReferenceData, keyed by a pass phrase. encrypt and decrypt are the fixed entry points, and
 * subclasses supply encryptValue and decryptValue. The default worker encrypts with AES-GCM. It
 * decrypts by trying GCM first, then AES-CBC, then password-based DES, each worker handing the
 * value on when it cannot read it. Both AES workers derive the same key from the pass phrase
 * through getSecretKey. The base decryptValue returns null, which ends every chain.
 */
package oracle.dbtools.connections.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.KeySpec;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.AEADBadTagException;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.core.secrets.BinarySecret;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.util.Logger;

public abstract class ReferenceWorker<T> {
    
    /**
     * Holds the fully qualified name of this class.
     */
    public final static String KEY = ReferenceWorker.class.getName();
    
    /**
     * Encrypt a text value
     * 
     * @param key     the name of the value to encrypt
     * @param data    the value to encrypt
     */
    public final SecureReferencePair<T> encrypt(String key, TextSecret data, String connectionName) {
        // Pairs the name with whatever encryptValue returns, which is null for the null worker.
        return SecureReferencePair.createSecureReference(key, encryptValue(key, data, connectionName));
    }
    
    protected abstract SecureReferenceData<T> encryptValue(String key, TextSecret value, String connectionName);
    
    /**
     * Decrypt a value
     */
    public final TextSecret decrypt(SecureReferencePair<T> ref, String connectionName) {
        // Passes the pair's key as the name, so workers that bind the name into the ciphertext can
        // check it.
        return decryptValue(ref.getKey(), ref.getValue(), connectionName);
    }
    
    /**
     * Base case of every fallback chain: returns null, meaning the value could not be decrypted.
     */
    protected TextSecret decryptValue(String key, SecureReferenceData<T> value, String connectionName) {
        return null;
    }
    
    public final void updateExternalReferences(String oldConnName, String newConnName) {
    }
    
    protected void updateReferences(String oldConnName, String newConnName) {
        
    }
    
    /**
     * Build a worker that sets all encrypted values to null.
     */
    public static ReferenceWorker<char[]> createNullWorker() {
        // Only encryptValue is overridden, so decrypt also yields null through the base
        // decryptValue.
        return new ReferenceWorker<char[]>() {
            @Override
            public SecureReferenceData<char[]> encryptValue(String key, TextSecret value, String connectionName) {
                return null;
            }
        };
    }
    
    /**
     * Build a worker that can encrypt and decrypt values based on the provided secret
     * 
     * @param key the secret pass phrase
     */
    public static ReferenceWorker<char[]> createDefaultWorker(TextSecret key) {
        // Only the outermost GCM worker encrypts, since encrypt calls its encryptValue. The inner
        // workers are reached only through decryption fallbacks, so values stored in the CBC or
        // PBE formats can still be read.
        return new AESGCMWorker(key, new AESWorker(key, new PBEWorker(key)));
    }
    
    private static class AESGCMWorker extends ReferenceWorker<char[]> {
        /**
         * Length in bytes of the random IV written at the front of every GCM value; decryption
         * treats any value this short or shorter as another format.
         */
        private static final int GCM_IV_LENGTH = 12;
        /**
         * Supplies a fresh IV for each encryption, because the same IV must not be reused with the
         * same GCM key.
         */
        private final SecureRandom secureRandom = new SecureRandom();
        /**
         * Null when key derivation failed, in which case decryptValue goes straight to the base
         * null result without consulting the fallback.
         */
        private final SecretKey secretKey;
        private final ReferenceWorker<char[]> fallbackWorker;
        
        AESGCMWorker(TextSecret passPhrase, ReferenceWorker<char[]> fallback) {
            secretKey = getSecretKey(passPhrase);
            fallbackWorker = fallback;
        }
        
        @Override
        protected SecureReferenceData<char[]> encryptValue(String key, TextSecret value, String connectionName) {
            String encString = null;
            if (secretKey != null) {
                
                try {
                    byte[] iv = new byte[GCM_IV_LENGTH];
                    secureRandom.nextBytes(iv);
                    
                    Cipher encoder = getCipher();
                    // 128 is the authentication tag length in bits, so the output carries 16 tag
                    // bytes after the encrypted data.
                    GCMParameterSpec parameterSpec = new GCMParameterSpec(128, iv);
                    encoder.init(Cipher.ENCRYPT_MODE, secretKey, parameterSpec);
                    // The value's name is authenticated as additional data, so a value decrypted
                    // under a different name fails the tag check; decryptValue must add the same
                    // bytes in the same way.
                    if(ModelUtil.hasLength(key)) {
                        encoder.updateAAD(key.getBytes(StandardCharsets.UTF_8));
                    }
                    
                    // Works on a copy of the secret's bytes, so the copy can be erased in the
                    // finally block without touching the secret itself.
                    byte[] valueBytes = value.asSecret().map(p->Arrays.copyOf(p, p.length));
                    try {
                        byte[] cipherText = encoder.doFinal(valueBytes, 0, valueBytes.length);
                        
                        // The layout is IV, then ciphertext with tag: a 5-byte value gives 12 + 5
                        // + 16 = 33 bytes, which Base64 encodes to 44 characters.
                        ByteBuffer byteBuffer = ByteBuffer.allocate(iv.length + cipherText.length);
                        byteBuffer.put(iv);
                        byteBuffer.put(cipherText);
                        encString = Base64.getEncoder().encodeToString(byteBuffer.array());
                    } finally {
                        // Runs even when doFinal throws, so the plain copy is always passed to
                        // erase.
                        BinarySecret.erase(valueBytes);
                    }
                } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
                    String msg = "Password encryption failed for connection " + connectionName;
                    Logger.severe(ReferenceWorker.class, msg);
                    Logger.fine(ReferenceWorker.class, msg, e);
                }
            }
            
            return SecureReferenceData.buildCredentialReference(encString.toCharArray());
        }
        
        private static Cipher getCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
            return Cipher.getInstance("AES/GCM/NoPadding");
        }
        
        @Override
        protected TextSecret decryptValue(String key, SecureReferenceData<char[]> value, String connectionName) {
            TextSecret retval = null;
            if (secretKey != null) {
                byte[] data;
                try {
                    // The stored characters are the Base64 text produced by one of the three
                    // workers' encryptValue.
                    String s = new String(value.getValue());
                    data = Base64.getDecoder().decode(s);
                } catch (IllegalArgumentException e) {
                    Logger.warn(ReferenceWorker.class, MessageFormat.format("Invalid secure value format for key {0} of {1}", key, connectionName));
                    // Returning without the fallback is enough here, because every worker in the
                    // chain Base64-decodes the same text and would fail the same way.
                    return null;
                }
                // A value no longer than the IV cannot hold GCM data; for example, a PBE value of
                // one 8-byte DES block goes straight to the fallback.
                if (data.length <= GCM_IV_LENGTH) {
                    retval = fallbackWorker.decryptValue(key, value, connectionName);
                }
                else {
                    // Takes the first 12 bytes as the IV, matching the layout written by
                    // encryptValue; the rest is ciphertext followed by the tag.
                    GCMParameterSpec ivSpec = new GCMParameterSpec(128, data, 0, GCM_IV_LENGTH);
                    
                    try {
                        Cipher decoder = getCipher();
                        decoder.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
                        if (ModelUtil.hasLength(key)) {
                            decoder.updateAAD(key.getBytes(StandardCharsets.UTF_8));
                        }
                        try {
                            byte[] utf8 = decoder.doFinal(data, GCM_IV_LENGTH, data.length - GCM_IV_LENGTH);
                            // An empty result counts as not decrypted and is passed on rather than
                            // returned as an empty secret.
                            if (utf8 == null || utf8.length == 0) {
                                retval = fallbackWorker.decryptValue(key, value, connectionName);
                            } else {
                                retval = Secrets.instance().of(utf8, /* erase value */ true).asText();
                            }
                        } catch(AEADBadTagException e) {
                            // A tag mismatch is the usual outcome for a CBC-format value. For
                            // example, 16 IV bytes plus one 16-byte block, 32 in all, passes the
                            // length check but fails authentication and is handed to the AES
                            // worker. A value stored under a different name also ends up here.
                            Logger.info(ReferenceWorker.class, MessageFormat.format("Invalid key for {0} on {1}", key, connectionName));
                            retval = fallbackWorker.decryptValue(key, value, connectionName);
                        } catch(IllegalBlockSizeException | BadPaddingException e) {
                            retval = fallbackWorker.decryptValue(key, value, connectionName);
                        }
                    } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException e) {
                        Logger.warn(ReferenceWorker.class, e);
                        retval = fallbackWorker.decryptValue(key, value, connectionName);
                    }
                }
            }
            // Falls to the base result, null, when neither this worker nor its fallbacks decrypted
            // the value.
            if (retval == null) {
                retval = super.decryptValue(key, value, connectionName);
            }
            return retval;
        }
    }
    
    private static class AESWorker extends ReferenceWorker<char[]> {
        /**
         * Derived by getSecretKey, so it equals the GCM worker's key for the same pass phrase.
         */
        private final SecretKey m_key;
        private final ReferenceWorker<char[]> m_fallback;
        
        AESWorker(TextSecret passPhrase, ReferenceWorker<char[]> fallback) {
            m_key = getSecretKey(passPhrase);
            m_fallback = fallback;
        }
        
        @Override
        public SecureReferenceData<char[]> encryptValue(String key, TextSecret value, String connectionName) {
            String encStr = null;
            
            if(m_key != null) {
                try {
                    Cipher encoder = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    // No IV is passed, so the cipher picks a random one. It is read back from the
                    // cipher's parameters and stored in front of the ciphertext.
                    encoder.init(Cipher.ENCRYPT_MODE, m_key);
                    
                    AlgorithmParameters params = encoder.getParameters();
                    byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
                    BinarySecret binarySecret = value.asSecret();
                    byte[] utf8 = binarySecret.map(p->Arrays.copyOf(p, p.length));
                    try {
                        byte[] enc = encoder.doFinal(utf8);
                        
                        // Build a buffer to hold both the iv and the encrypted value
                        byte[] data = new byte[iv.length + enc.length];
                        // Set the iv in the first block
                        System.arraycopy(iv, 0, data, 0, iv.length);
                        // Set the encrypted value in the remaining blocks
                        System.arraycopy(enc, 0, data, iv.length, enc.length);
                        
                        // For a 5-byte value, PKCS5 padding gives one 16-byte block, so the stored
                        // data is 16 IV bytes plus 16, 32 bytes in all.
                        encStr = Base64.getEncoder().encodeToString(data);
                    } finally {
                        BinarySecret.erase(utf8);
                    }
                } catch(Exception e) {
                    String msg = "Password encryption failed for connection " + connectionName;
                    Logger.severe(ReferenceWorker.class, msg);
                    Logger.fine(ReferenceWorker.class, msg, e);
                }
            }
            
            return SecureReferenceData.buildCredentialReference(encStr.toCharArray());
        }
        
        @Override
        public TextSecret decryptValue(String key, SecureReferenceData<char[]> value, String connectionName) {
            TextSecret retval = null;
            
            if (m_key != null) {
                // Records whether the fallback was already called, so an exception raised after
                // that call does not run it a second time.
                boolean triedFallback = false;
                try {
                    byte[] data = Base64.getDecoder().decode(new String(value.getValue()));
                    // 16 is the AES block and IV size; a value of 16 bytes or fewer, such as an
                    // 8-byte PBE value, cannot be in this format.
                    if(data.length <= 16) {
                        // Too short to hold an iv and data, just go with the fallback
                        triedFallback = true;
                        retval = m_fallback.decryptValue(key, value, connectionName);
                    } else {
                        // Extract the iv and the encrypted value
                        byte[] iv = new byte[16];
                        byte[] dec = new byte[data.length - 16];
                        System.arraycopy(data, 0, iv, 0, 16);
                        System.arraycopy(data, 16, dec, 0, dec.length);
                        
                        // Set up the decryption
                        Cipher decoder = Cipher.getInstance("AES/CBC/PKCS5Padding");
                        decoder.init(Cipher.DECRYPT_MODE, m_key, new IvParameterSpec(iv));
                        
                        // Decrypt
                        byte[] utf8 = decoder.doFinal(dec);
                        // As in the GCM worker, an empty plaintext goes to the fallback instead of
                        // being returned.
                        if(utf8 == null || utf8.length == 0) {
                            // We probably got bad data, try the fallback
                            triedFallback = true;
                            retval = m_fallback.decryptValue(key, value, connectionName);
                        } else {
                            // Capture the result
                            retval = TextSecret.of(Secrets.instance().of(utf8, /* erase value */ true));
                        }
                    }
                } catch (Exception e) {
                    // A padding or decoding failure here sends the value to the fallback once; the
                    // warning is logged only when the fallback also produced nothing.
                    if(!triedFallback) {
                        retval = m_fallback.decryptValue(key, value, connectionName);
                    }
                    if (retval == null) {
                        String msg = "Password decryption failed for connection " + connectionName;
                        Logger.warn(ReferenceWorker.class, msg);
                        Logger.fine(ReferenceWorker.class, msg, e);
                    }
                }
            }
            
            if (retval == null) {
                return super.decryptValue(key, value, connectionName);
            }
            
            return retval;
        }
    }
    
    /**
     * Derives a 256-bit AES key from the pass phrase with PBKDF2 over HMAC-SHA256 and 5000
     * iterations. The same pass phrase always yields the same key, which lets stored values be
     * decrypted later. Returns null, after logging, when derivation fails.
     */
    private static SecretKey getSecretKey(TextSecret passPhrase) {
        SecretKey key = null;
        // Works on a copy of the characters, which the finally block erases whether or not
        // derivation succeeds.
        char[] passPhraseChars = passPhrase.map(p->Arrays.copyOf(p, p.length));
        try {
            byte[] salt = new byte[]{
                /*Salt*/
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
            };
            int iterationCount = 5000;
            int keysize = 256;
            KeySpec keySpec = new PBEKeySpec(passPhraseChars, salt, iterationCount, keysize);
            SecretKey tmp = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec);
            // Rewraps the derived bytes as an AES key so they can be used with the AES ciphers.
            key = new SecretKeySpec(tmp.getEncoded(), "AES");
        } catch (Exception e) {
            Logger.severe(ReferenceWorker.class, "setup failure", e);
        } finally {
            TextSecret.erase(passPhraseChars);
        }
        return key;
    }
    
    /**
     * Innermost worker, for values written with password-based DES. Its Base64 holds the
     * ciphertext alone, because the parameters are rebuilt from the salt and iteration count set
     * in the constructor.
     */
    private static class PBEWorker extends ReferenceWorker<char[]> {
        private final AlgorithmParameterSpec m_paramSpec;
        private final SecretKey m_key;
        /**
         * Created lazily on first use and reused afterwards. Reset to null after any failure, so
         * the next call builds and initializes a fresh cipher.
         */
        private Cipher m_encoder;
        private Cipher m_decoder;
        
        /**
         * Key and parameter spec stay null if setup fails, and decryptValue then returns the base
         * null result.
         */
        public PBEWorker(TextSecret passPhrase) {
            AlgorithmParameterSpec parmSpec = null;
            SecretKey key = null;
            char[] passPhraseChars = passPhrase.map(p->Arrays.copyOf(p, p.length));
            try {
                byte[] salt = new byte[]{
                    /*Salt*/
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00
                };       
                int iterationCount = 42;        
                KeySpec keySpec = new PBEKeySpec(passPhraseChars, salt, iterationCount);
                key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(keySpec);
                parmSpec = new PBEParameterSpec(salt, iterationCount);
            } catch (Exception e) {
                Logger.severe(ReferenceWorker.class, "setup failure", e);
            } finally {
                TextSecret.erase(passPhraseChars);
            }
            m_paramSpec = parmSpec;
            m_key = key;
        }
        
        @Override
        public SecureReferenceData<char[]> encryptValue(String key, TextSecret value, String connectionName) {
            String encStr = null;
            if(m_key != null) {
                try {
                    if (m_encoder == null) {
                        m_encoder = Cipher.getInstance(m_key.getAlgorithm());
                        m_encoder.init(Cipher.ENCRYPT_MODE, m_key, m_paramSpec);
                    }
                    BinarySecret binarySecret = value.asSecret();
                    byte[] utf8 = binarySecret.map(p->Arrays.copyOf(p, p.length));
                    try {
                        // Reuse works because a cipher returns to its initialized state after
                        // doFinal, keeping the mode, key and parameters set when it was created.
                        byte[] enc = m_encoder.doFinal(utf8);
                        encStr = Base64.getEncoder().encodeToString(enc);
                    } finally {
                        BinarySecret.erase(utf8);
                    }
                } catch(Exception e) {
                    String msg = "Password encryption failed for connection " + connectionName;
                    Logger.severe(ReferenceWorker.class, msg);
                    Logger.fine(ReferenceWorker.class, msg, e);
                    m_encoder = null;
                }
            }
            return SecureReferenceData.buildCredentialReference(encStr.toCharArray());
        }
        
        @Override
        public TextSecret decryptValue(String key, SecureReferenceData<char[]> value, String connectionName) {
            TextSecret retval = null;
            
            if (m_key != null) {
                try {
                    if (m_decoder == null) {
                        m_decoder = Cipher.getInstance(m_key.getAlgorithm());
                        m_decoder.init(Cipher.DECRYPT_MODE, m_key, m_paramSpec);
                    }
                    byte[] dec = Base64.getDecoder().decode(new String(value.getValue()));
                    byte[] utf8 = m_decoder.doFinal(dec);
                    retval = TextSecret.of(Secrets.instance().of(utf8, /* erase value */ true));
                } catch (Exception e) {
                    String msg = "Password decryption failed for connection " + connectionName;
                    Logger.warn(ReferenceWorker.class, msg);
                    Logger.fine(ReferenceWorker.class, msg, e);
                    // Dropping the decoder forces it to be rebuilt on the next call; the failure
                    // is only logged, and the method returns the base null result.
                    m_decoder = null;
                    
                }
            }
            if (retval == null) {
                return super.decryptValue(key, value, connectionName);
            }
            
            return retval;
        }
    }
}
