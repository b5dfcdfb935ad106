/*
 * Holds the certificate configuration as a mutable bean: a public certificate file and a key file,
 * each a nested CertificateFile that pairs a path string with a PEM or DER format, plus a
 * CertificateType. Every field starts null and is set only through its setter. The class does no
 * checking and never touches the files themselves.
 */
package oracle.dbtools.ocs.configuration;

/**
 * Stores provided certificates
 */
public class CertificateBundle {
    private CertificateFile certificatePublic;
    private CertificateFile certificateKey;
    private ConfigEnums.CertificateType type;

    public CertificateFile getCertificatePublic() {
        return certificatePublic;
    }

    public void setCertificatePublic(CertificateFile certificatePublic) {
        this.certificatePublic = certificatePublic;
    }

    public CertificateFile getCertificateKey() {
        return certificateKey;
    }

    public void setCertificateKey(CertificateFile certificateKey) {
        this.certificateKey = certificateKey;
    }
    
    public ConfigEnums.CertificateType getType() {
        return type;
    }

    public void setType(ConfigEnums.CertificateType type) {
        this.type = type;
    }

    public final static String CERTIFICATE_PUBLIC_PATH = "certificatePublicPath";
    public final static String CERTIFICATE_KEY_PATH = "keyPath";
    
    /**
     * Describes one file by its path and its encoding. Neither field is checked, so a null format
     * or path is kept as given.
     */
    public static class CertificateFile {
        private ConfigEnums.CertificateFileFormat format;
        private String path;

        public ConfigEnums.CertificateFileFormat getFormat() {
            return format;
        }

        public void setFormat(ConfigEnums.CertificateFileFormat format) {
            this.format = format;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
