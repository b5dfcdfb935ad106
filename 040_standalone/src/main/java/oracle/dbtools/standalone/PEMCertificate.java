/*
 * Holds a certificate chain, server certificate first, together with its private key. It moves
 * that pair between PEM files, freshly generated self-signed material and Jetty's SSL context
 * factory. Reading parses every certificate in NAME.pem but only the first PEM object in NAME.key,
 * and writing produces the same pair, so what is written can be read back. configure() packs the
 * pair into an in-memory PKCS12 key store under a random password. Failures while reading or
 * generating are reported as StandaloneException naming the resource or host.
 */
package oracle.dbtools.standalone;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaMiscPEMGenerator;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.util.io.pem.PemWriter;
import org.eclipse.jetty.util.resource.Resource;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * A TLS certificate chain and its private key, read from or written to PEM files: the certificate
 * as <code>NAME.pem</code> and the key as <code>NAME.key</code>.
 */
public class PEMCertificate {

    /**
     * Never empty when built by read() or selfSigned(); index 0 is the server certificate.
     */
    private final List<X509Certificate> chain;
    private final PrivateKey key;

    private static final String CERTIFICATE_SUFFIX = ".pem";
    private static final String KEY_SUFFIX = ".key";
    private static final String KEY_ALIAS = "standalone";
    private static final String SIGNATURE_ALGORITHM = "SHA256withRSA";

    protected PEMCertificate(List<X509Certificate> chain, PrivateKey key) {
        this.chain = chain;
        this.key = key;
    }

    /**
     * Checks that the server certificate is valid now.
     *
     * @throws CertificateException when it has expired or is not yet valid
     */
    public void checkValidity() throws CertificateException {
        // Only the first certificate is checked; the rest of the chain is not.
        chain.get(0).checkValidity();
    }

    /**
     * Has the factory use this certificate and key, held in an in-memory key store.
     */
    public void configure(SslContextFactory sslContextFactory) {
        // A new password on each call; for example, a nextLong of -1 gives "ffffffffffffffff".
        // Only this key store and the factory use it.
        final String password = Long.toHexString(new SecureRandom().nextLong());
        try {
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(null, null);
            // The whole chain goes into one entry under the alias standalone, protected by the
            // same password.
            keyStore.setKeyEntry(KEY_ALIAS, key, password.toCharArray(), chain.toArray(new X509Certificate[0]));
            sslContextFactory.setKeyStore(keyStore);
            // The store and the key entry share one password, so both factory passwords are set to
            // it.
            sslContextFactory.setKeyStorePassword(password);
            sslContextFactory.setKeyManagerPassword(password);
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(StandaloneMessages.format(StandaloneMessages.ERR_CREATING_INMEM_JKS, e.getMessage()), e);
        }
    }

    /**
     * The server certificate.
     */
    public X509Certificate certificate() {
        return chain.get(0);
    }

    /**
     * Writes NAME.pem and NAME.key into the folder, creating the folder when missing.
     */
    public void write(Resource folder, String name) throws IOException {
        write(folder.getPath(), name);
    }

    /**
     * Writes NAME.pem and NAME.key into the folder, creating the folder when missing.
     */
    public void write(Path folder, String name) throws IOException {
        // Missing parent folders are created as well.
        Files.createDirectories(folder);
        final StringWriter certificates = new StringWriter();
        // All certificates go into one PEM text in chain order, so certificates() rebuilds them in
        // the same order.
        try (PemWriter pem = new PemWriter(certificates)) {
            for (X509Certificate certificate : chain) {
                pem.writeObject(new JcaMiscPEMGenerator(certificate));
            }
        }
        final StringWriter privateKey = new StringWriter();
        try (PemWriter pem = new PemWriter(privateKey)) {
            // The key is written unencrypted, the only form privateKey() accepts.
            pem.writeObject(new JcaMiscPEMGenerator(key));
        }
        // PEM is ASCII text, and an existing file with the same name is replaced.
        Files.writeString(folder.resolve(name + CERTIFICATE_SUFFIX), certificates.toString(), StandardCharsets.US_ASCII);
        final Path keyFile = folder.resolve(name + KEY_SUFFIX);
        Files.writeString(keyFile, privateKey.toString(), StandardCharsets.US_ASCII);
    }

    /**
     * True when both NAME.pem and NAME.key exist in the folder.
     */
    public static boolean exists(Resource folder, String name) {
        // A null folder gives false, and every resolve is checked for null before exists() is
        // called on it.
        return folder != null && folder.exists() && folder.resolve(name + CERTIFICATE_SUFFIX) != null
                && folder.resolve(name + CERTIFICATE_SUFFIX).exists() && folder.resolve(name + KEY_SUFFIX) != null
                && folder.resolve(name + KEY_SUFFIX).exists();
    }

    /**
     * Reads NAME.pem and NAME.key from the folder.
     */
    public static PEMCertificate read(Resource folder, String name) throws IOException {
        // Unlike exists(), this does not check for a null folder.
        return read(folder.resolve(name + CERTIFICATE_SUFFIX), folder.resolve(name + KEY_SUFFIX));
    }

    /**
     * Reads a PEM certificate chain, server certificate first, and its PEM private key (PKCS#8,
     * PKCS#1 or SEC1, not encrypted).
     */
    public static PEMCertificate read(Resource certificate, Resource key) throws IOException {
        return new PEMCertificate(certificates(certificate), privateKey(key));
    }

    /**
     * A new RSA key and a certificate for the host signed by that key, valid from now for the
     * duration.
     */
    public static PEMCertificate selfSigned(String hostName, Duration validity) throws StandaloneException {
        return selfSigned(hostName, validity, null);
    }

    /**
     * Like {@link #selfSigned(String, Duration)}, with the given subject alternative names when not
     * null.
     */
    static PEMCertificate selfSigned(String hostName, Duration validity, GeneralNames alternativeNames) throws StandaloneException {
        try {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // A 2048 bit RSA key, used both as the certificate's key and to sign the certificate.
            generator.initialize(2048);
            final KeyPair keyPair = generator.generateKeyPair();
            final X500Name subject = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, hostName).build();
            final Instant now = Instant.now();
            // Subject and issuer are the same name, CN=host, which makes the certificate
            // self-signed. The serial is a random non-negative number below 2^64, and validity
            // runs from now to now plus the duration, for example 365 days.
            final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject,
                    new BigInteger(64, new SecureRandom()), Date.from(now), Date.from(now.plus(validity)), subject,
                    keyPair.getPublic());
            if (alternativeNames != null) {
                // Added as a non-critical extension.
                builder.addExtension(Extension.subjectAlternativeName, false, alternativeNames);
            }
            final ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE_ALGORITHM).build(keyPair.getPrivate());
            final X509CertificateHolder holder = builder.build(signer);
            final X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);
            final List<X509Certificate> chain = new ArrayList<>();
            chain.add(certificate);
            return new PEMCertificate(chain, keyPair.getPrivate());
        } catch (GeneralSecurityException | OperatorCreationException | IOException e) {
            throw new StandaloneException(StandaloneMessages.ERR_GENERATING_SELF_SIGNED_CERTIFICATE, e, hostName);
        }
    }

    private static List<X509Certificate> certificates(Resource resource) throws IOException {
        final List<X509Certificate> chain = new ArrayList<>();
        try (PEMParser parser = parser(resource)) {
            final JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
            // Reads objects until the parser returns null. Anything that is not a certificate,
            // such as a key in the same file, is skipped.
            for (Object object = parser.readObject(); object != null; object = parser.readObject()) {
                if (object instanceof X509CertificateHolder) {
                    chain.add(converter.getCertificate((X509CertificateHolder) object));
                }
            }
        } catch (CertificateException | IOException e) {
            throw new StandaloneException(StandaloneMessages.ERR_READING_CERTIFICATE, e, resource);
        }
        // A file with no certificate at all is an error, reported without a cause.
        if (chain.isEmpty()) {
            throw new StandaloneException(StandaloneMessages.ERR_READING_CERTIFICATE, null, resource);
        }
        return chain;
    }

    private static PrivateKey privateKey(Resource resource) throws IOException {
        final Object object;
        try (PEMParser parser = parser(resource)) {
            // Only the first PEM object is read; any later ones are ignored.
            object = parser.readObject();
        } catch (IOException e) {
            throw new StandaloneException(StandaloneMessages.ERR_READING_PRIVATE_KEY, e, resource);
        }
        // Encrypted keys are refused before any conversion is tried, since no password is
        // available.
        if (object instanceof PEMEncryptedKeyPair || object instanceof PKCS8EncryptedPrivateKeyInfo) {
            throw new StandaloneException(StandaloneMessages.ERR_ENCRYPTED_KEY, null, resource);
        }
        final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        // PKCS#1 RSA and SEC1 EC keys parse as a key pair, whose private half is kept.
        if (object instanceof PEMKeyPair) {
            return converter.getKeyPair((PEMKeyPair) object).getPrivate();
        }
        // An unencrypted PKCS#8 key parses as PrivateKeyInfo.
        if (object instanceof PrivateKeyInfo) {
            return converter.getPrivateKey((PrivateKeyInfo) object);
        }
        // Anything else, including an empty file (null) or a certificate, counts as an invalid
        // key.
        throw new StandaloneException(StandaloneMessages.ERR_INVALID_KEY, null, resource);
    }

    private static PEMParser parser(Resource resource) throws IOException {
        // PEM is read as ASCII, and closing the parser closes the reader and the stream.
        final InputStream in = resource.newInputStream();
        final Reader reader = new InputStreamReader(in, StandardCharsets.US_ASCII);
        return new PEMParser(reader);
    }
}
