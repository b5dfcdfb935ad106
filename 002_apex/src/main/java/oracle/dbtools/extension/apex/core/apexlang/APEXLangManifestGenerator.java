/*
 * Produces an APEXLangManifestObject holding an application's APEX version, API version,
 * application id, id offset, default owner and workspace id. Values come from the Builder, either
 * set directly or filled from a database connection by setFromConnection. generate() copies them
 * into a new manifest. Any value still null at generate() time is replaced by a fixed fallback
 * constant, so a generator built with no settings still yields a complete manifest.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.apexlang.core.APEXLangManifestObject;
import oracle.dbtools.extension.apex.exceptions.ApexQueryException;
import oracle.dbtools.extension.apex.exceptions.AppNotInstalledException;
import oracle.dbtools.extension.apex.utility.ApexUtil;
import oracle.dbtools.extension.apex.utility.QueryUtils;

public class APEXLangManifestGenerator {
    /**
     * Fallbacks read only by generate() for null fields; they are never written back into the
     * generator's own fields.
     */
    protected static final String dummyApexVersion = "25.1.0";
    protected static final String dummyApiVersion = "2099.99.99";
    protected static final BigDecimal dummyAppId = BigDecimal.valueOf(100);
    protected static final BigDecimal dummyOffset = BigDecimal.valueOf(0);
    protected static final String dummyDefaultOwner = "MY_SCHEMA";
    protected static final BigDecimal dummyWsId = BigDecimal.valueOf(90000);

    /**
     * Copies the builder's current values, so later builder changes do not affect a generator
     * already built.
     */
    private APEXLangManifestGenerator(Builder builder) {
        workspaceId = builder.workspaceId;
        applicationId = builder.applicationId;
        offset = builder.offset;
        apexVersion = builder.apexVersion;
        apiVersion = builder.apiVersion;
        defaultOwner = builder.defaultOwner;
    }

    private String apexVersion;
    private String apiVersion;
    private BigDecimal applicationId;
    private BigDecimal offset;
    private String defaultOwner;
    private BigDecimal workspaceId;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Values left null stay null through build(); the fallbacks replace them only in the manifest
     * that generate() produces.
     */
    public static class Builder {
        private String apexVersion;
        private String apiVersion;
        private BigDecimal applicationId;
        private BigDecimal offset;
        private String defaultOwner;
        private BigDecimal workspaceId;

        public APEXLangManifestGenerator build() {
            return new APEXLangManifestGenerator(this);
        }

        public Builder workspaceId(BigDecimal workspaceId) {
            this.workspaceId = workspaceId;
            return this;
        }

        public Builder applicationId(BigDecimal applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder apexVersion(String apexVersion) {
            this.apexVersion = apexVersion;
            return this;
        }

        public Builder apiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        public Builder offset(BigDecimal offset) {
            this.offset = offset;
            return this;
        }

        public Builder defaultOwner(String defaultOwner) {
            this.defaultOwner = defaultOwner;
            return this;
        }

        /**
         * Fills every field not already set with the value queried from the connection's database.
         * Fields already set remain the same. Returns self.
         */
        public Builder setFromConnection(Connection connection)
                throws AppNotInstalledException, SQLException, ApexQueryException {
            // A non-empty cached QueryUtils._version is reused, which avoids querying the database.
            if (this.apexVersion == null) {
                this.apexVersion = QueryUtils._version.isEmpty() ? ApexUtil.getApexVersion(connection)
                        : QueryUtils._version;
            }
            // Each lookup runs only for a null field, in this order; if one throws, fields filled
            // before it stay set on the builder, so calling again queries only the remaining ones.
            if (this.apiVersion == null) {
                this.apiVersion = QueryUtils.getAPEXApiVersion(connection);
            }
            if (this.applicationId == null) { // gets new id if not already set
                this.applicationId = QueryUtils.generateApplicationId(connection);
            }
            if (this.offset == null) { // gets offset if not already set
                this.offset = QueryUtils.generateOffset(connection);
            }
            if (this.defaultOwner == null) {
                this.defaultOwner = QueryUtils.getSchema(connection);
            }
            if (this.workspaceId == null) {
                this.workspaceId = QueryUtils.getWorkspaceId(connection);
            }
            return this;
        }
    }

    /**
     * Numeric fields become strings through BigDecimal.toString, e.g. an application id of 250
     * gives "250" and a null offset gives "0"; a value with a negative scale such as new
     * BigDecimal("1E+3") gives "1E+3".
     */
    public APEXLangManifestObject generate() {
        APEXLangManifestObject manifest = new APEXLangManifestObject();
        manifest.setApex_version(this.apexVersion != null ? this.apexVersion : dummyApexVersion);
        manifest.setApi_version(this.apiVersion != null ? this.apiVersion : dummyApiVersion);
        manifest.setApp_id(this.applicationId != null ? this.applicationId.toString() : dummyAppId.toString());
        manifest.setDefault_id_offset(this.offset != null ? this.offset.toString() : dummyOffset.toString());
        manifest.setDefault_owner(this.defaultOwner != null ? this.defaultOwner : dummyDefaultOwner);
        manifest.setWorkspace_id(this.workspaceId != null ? this.workspaceId.toString() : dummyWsId.toString());

        return manifest;
    }

}
