// Stands in for the OCI Java SDK's com.oracle.bmc.objectstorage.model.ChecksumAlgorithm.
package com.oracle.bmc.objectstorage.model;

public enum ChecksumAlgorithm {
    Crc32C("CRC32C"), Sha256("SHA256"), Sha384("SHA384");

    private final String value;

    ChecksumAlgorithm(String value) {
        this.value = value;
    }

    /**
     * Jackson writes the constant name here, not getValue as with the OCI SDK enum.
     */
    public String getValue() {
        return value;
    }

    /** @throws IllegalArgumentException for an unknown algorithm */
    public static ChecksumAlgorithm create(String key) {
        for (ChecksumAlgorithm algorithm : values()) {
            if (algorithm.value.equals(key)) {
                return algorithm;
            }
        }
        throw new IllegalArgumentException("Invalid ChecksumAlgorithm: " + key);
    }
}
