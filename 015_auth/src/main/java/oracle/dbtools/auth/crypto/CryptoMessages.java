/*
 * Encodes a map of strings into an encrypted, authenticated text and decodes such text back,
 * taking every key and algorithm instance from the injected keys. encode joins the pairs as form
 * text, encrypts it under a fresh random IV, appends an HMAC over the IV and ciphertext, and
 * base64url encodes the whole without padding. decode reverses these steps and checks the MAC
 * before decrypting. Malformed or altered input makes decode return null rather than throw.
 */
package oracle.dbtools.auth.crypto;

import jakarta.inject.Inject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;

import oracle.dbtools.common.util.AssociativeArray;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Decodes messages protected with the {@link CryptoKeys}. A message is the base64url encoding of
 * the AES initialization vector, the AES/CBC encrypted payload and the HMAC-SHA512 of both, the
 * payload being URL encoded {@code name=value} pairs joined by {@code &}.
 */
@Provides
public class CryptoMessages {

    /**
     * These lengths, 16 for the AES block and 64 for the HMAC-SHA512 output, fix where each field
     * sits in the decoded bytes.
     */
    private static final int IV_LENGTH = 16;
    private static final int MAC_LENGTH = 64;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final CryptoKeys keys;

    @Inject
    public CryptoMessages(CryptoKeys keys) {
        this.keys = keys;
    }

    /**
     * @return the message, or null when the text is not a message protected with these keys
     */
    public CryptoMessage decode(String text) {
        try {
            final byte[] bytes = Base64.getUrlDecoder().decode(text);
            // Input too short to hold both an IV and a MAC is rejected before any key is used; for
            // example, 79 bytes fails this test.
            if (bytes.length < IV_LENGTH + MAC_LENGTH) {
                return null;
            }
            final int macStart = bytes.length - MAC_LENGTH;
            final Mac mac = keys.mac();
            mac.init(keys.macKey());
            mac.update(bytes, 0, macStart);
            // The MAC covers the IV and the ciphertext and is checked before decryption, so
            // altered bytes never reach the cipher; MessageDigest.isEqual does not stop at the
            // first differing byte.
            if (!MessageDigest.isEqual(mac.doFinal(), Arrays.copyOfRange(bytes, macStart, bytes.length))) {
                return null;
            }
            final Cipher cipher = keys.cipher();
            cipher.init(Cipher.DECRYPT_MODE, keys.encryptionKey(), new IvParameterSpec(bytes, 0, IV_LENGTH));
            final byte[] plain = cipher.doFinal(bytes, IV_LENGTH, macStart - IV_LENGTH);
            return new CryptoMessage(payload(new String(plain, StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * @return the payload protected with these keys, the text {@link #decode(String)} reads
     */
    public String encode(AssociativeArray<String, String> payload) {
        final StringBuilder form = new StringBuilder();
        for (String name : payload) {
            // Names and values are URL encoded, so a raw & or = inside them cannot be mistaken for
            // a separator when the pairs are split again.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(payload.get(name), StandardCharsets.UTF_8));
        }
        try {
            final byte[] iv = new byte[IV_LENGTH];
            // Each message gets a fresh IV, so equal payloads encode to different texts.
            RANDOM.nextBytes(iv);
            final Cipher cipher = keys.cipher();
            cipher.init(Cipher.ENCRYPT_MODE, keys.encryptionKey(), new IvParameterSpec(iv));
            final byte[] encrypted = cipher.doFinal(form.toString().getBytes(StandardCharsets.UTF_8));
            final Mac mac = keys.mac();
            mac.init(keys.macKey());
            mac.update(iv);
            mac.update(encrypted);
            // The bytes are laid out as IV, ciphertext, then MAC, the order in which decode slices
            // them; a 32-byte ciphertext gives 16 + 32 + 64 = 112 bytes before base64.
            final byte[] bytes = ByteBuffer.allocate(IV_LENGTH + encrypted.length + MAC_LENGTH).put(iv).put(encrypted).put(mac.doFinal()).array();
            return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MultiAssociativeArray<String, String> payload(String form) {
        final MultiAssociativeArray.Builder<String, String> payload = MultiAssociativeArray.builder();
        // Empty pieces from doubled & are skipped and a pair without = gets an empty value, e.g.
        // a&&b=1 yields a="" and b="1".
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            final int equals = pair.indexOf('=');
            final String name = equals == -1 ? pair : pair.substring(0, equals);
            final String value = equals == -1 ? "" : pair.substring(equals + 1);
            payload.add(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return payload.build();
    }
}
