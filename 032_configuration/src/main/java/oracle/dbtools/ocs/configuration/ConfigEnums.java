/*
 * Defines the fixed value sets used in configuration, each as an enum that carries its own string
 * form. Every enum follows the same pattern. Jackson writes a constant as its stored string
 * through the @JsonValue getter, and reads text back through the @JsonCreator factory. That
 * factory scans values() in declaration order and returns the first constant whose string matches,
 * ignoring case. Text that matches no constant, including null, ends in an
 * IllegalArgumentException rather than a null result, so a bad configuration value fails while it
 * is being read.
 */
package oracle.dbtools.ocs.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enums which are used in configuration
 */
public class ConfigEnums {

    public enum Action {
        ENABLED("enabled"),
        DISABLED("disabled");

        private final String value;

        Action(String value) {
            this.value = value;
        }

        /**
         * Jackson serializes an Action through this getter, so ENABLED is written as the lowercase
         * "enabled" rather than as its constant name.
         */
        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static Action forValue(String value) {
            // Comparison ignores case, so "Enabled" and "ENABLED" both resolve to ENABLED. A null
            // argument never equals a stored value, so it falls through to the exception.
            for (Action s : values()) {
                if (s.value.equalsIgnoreCase(value)) {
                    return s;
                }
            }
            throw new IllegalArgumentException("Invalid value: " + value);
        }
    }

    public enum Operation {
        READ("READ"),
        WRITE("WRITE");

        private final String value;

        Operation(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static Operation forValue(String value) {
            // Here each stored string equals its constant name, so this works as a
            // case-insensitive valueOf: "write" yields WRITE.
            for (Operation a : values()) {
                if (a.value.equalsIgnoreCase(value)) {
                    return a;
                }
            }
            throw new IllegalArgumentException("Invalid Operation type: " + value);
        }
    }

    public enum DatabaseObjectType {
        FUNCTION("FUNCTION"),
        MVIEW("MVIEW"),
        PACKAGE("PACKAGE"),
        PROCEDURE("PROCEDURE"),
        TABLE("TABLE"),
        VIEW("VIEW"),
        DUALITYVIEW("DUALITYVIEW");

        private final String value;

        DatabaseObjectType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static DatabaseObjectType forValue(String value) {
            // The loop walks values(), so a constant added to the list above is accepted from
            // configuration with no further change here.
            for (DatabaseObjectType t : values()) {
                if (t.value.equalsIgnoreCase(value)) {
                    return t;
                }
            }
            throw new IllegalArgumentException("Invalid ObjectType: " + value);
        }
    }

    public enum PoolMappingType {
        PATH("PATH"),
        HEADER("HEADER");

        private final String value;

        PoolMappingType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static PoolMappingType forValue(String value) {
            // The first match in declaration order wins. Since PATH and HEADER differ in text, at
            // most one constant can match.
            for (PoolMappingType p : values()) {
                if (p.value.equalsIgnoreCase(value)) {
                    return p;
                }
            }
            throw new IllegalArgumentException("Invalid MappingType type: " + value);
        }
    }

    public enum MetaDataSource {
        DATABASE("DATABASE"),
        API("API");

        private final String value;

        MetaDataSource(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static MetaDataSource forValue(String value) {
            for (MetaDataSource p : values()) {
                if (p.value.equalsIgnoreCase(value)) {
                    return p;
                }
            }
            throw new IllegalArgumentException("Invalid MetaDataSource: " + value);
        }
    }

    public enum AuthType {
        BASIC("BASIC"),
        BEARER("BEARER");

        private final String value;

        AuthType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static AuthType forValue(String value) {
            // For example, "Bearer" resolves to BEARER, while an empty string matches nothing and
            // raises the exception.
            for (AuthType a : values()) {
                if (a.value.equalsIgnoreCase(value)) {
                    return a;
                }
            }
            throw new IllegalArgumentException("Invalid auth type: " + value);
        }
    }

    public enum CertificateType {
        /**
         * With a single constant, forValue accepts only "FILENAME" in some casing and rejects
         * every other text.
         */
        FILENAME("FILENAME");

        private final String value;

        CertificateType(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static CertificateType forValue(String value) {
            for (CertificateType a : values()) {
                if (a.value.equalsIgnoreCase(value)) {
                    return a;
                }
            }
            throw new IllegalArgumentException("Invalid certificate type: " + value);
        }
    }

    public enum CertificateFileFormat {
        PEM("PEM"),
        DER("DER");

        private final String value;

        CertificateFileFormat(String value) {
            this.value = value;
        }

        @JsonValue
        public String getValue() {
            return value;
        }

        @JsonCreator
        public static CertificateFileFormat forValue(String value) {
            // Input is not trimmed, so "pem" resolves to PEM but "pem " with a trailing space
            // matches nothing and throws.
            for (CertificateFileFormat a : values()) {
                if (a.value.equalsIgnoreCase(value)) {
                    return a;
                }
            }
            throw new IllegalArgumentException("Invalid certificate file format: " + value);
        }
    }
}
