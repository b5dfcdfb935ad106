/*
 * Carries the options for exporting an application as an immutable request that is filled only
 * through its nested Builder, either by Jackson or by buildApexExportRequest reading parameters
 * named by the public constants. The Builder starts every flag at false and exportType at
 * APPLICATION_SOURCE, and its setters skip null, so an absent value keeps that default.
 * setExportFormat alone rejects input, and it also derives split, which has no setter of its own.
 * The request constructor copies the builder's values, and the Builder's copy constructor does the
 * reverse, so an existing request can be changed and rebuilt.
 */
package oracle.dbtools.dbapi.apex;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.collections.MultiMap;

@JsonDeserialize(
        builder = ApexExportAppRequest.Builder.class
)
public class ApexExportAppRequest extends ApexApplicationRequest {

    /**
     * Kept with the caller's casing, because setExportFormat compares ignoring case; for example
     * "sql_ZIP" is accepted and stored as written.
     */
    private final String exportFormat;

    private final String exportType;

    private final PLSQLBoolean withDate;

    /**
     * Never set directly: true only when the format is SQL_zip, and false when it is SQL_script or
     * when no format was ever set, which leaves the Builder's default.
     */
    private final PLSQLBoolean split;

    private final PLSQLBoolean withIrPublicReports;

    private final PLSQLBoolean withIrPrivateReports;

    private final PLSQLBoolean withIrNotifications;

    private final PLSQLBoolean withTranslations;

    private final PLSQLBoolean withPkgAppMapping;

    private final PLSQLBoolean withOriginalIds;

    private final PLSQLBoolean withNoSubscriptions;

    private final PLSQLBoolean withComments;

    /**
     * A raw string rather than a PLSQLBoolean, so it is passed on without conversion; null unless
     * a non-null value was given.
     */
    private final String withSupportingObjects;

    private final PLSQLBoolean withAclAssignments;

    /**
     * May be null or empty; hasComponents treats both the same as absent.
     */
    private final String[] components;

    private final String[] withRuntimeInstances;

    private final String withAuditInfo;

    /**
     * Keys read from the MultiMap in buildApexExportRequest; EXPORT_FORMAT also names the
     * parameter in the error messages thrown by setExportFormat.
     */
    public final static String COMPONENTS = "components";
    public final static String EXPORT_FORMAT = "export_format";
    public final static String WITH_DATE = "with_date";
    public final static String EXPORT_TYPE = "export_type";
    public final static String WITH_IR_PUBLIC_REPORTS = "with_ir_public_reports";
    public final static String WITH_IR_PRIVATE_REPORTS = "with_ir_private_reports";
    public final static String WITH_IR_NOTIFICATIONS = "with_ir_notifications";
    public final static String WITH_TRANSLATIONS = "with_translations";
    public final static String WITH_PKG_APP_MAPPING = "with_pkg_app_mapping";
    public final static String WITH_ORIGINAL_IDS = "with_original_ids";
    public final static String WITH_NO_SUBSCRIPTIONS = "with_no_subscriptions";
    public final static String WITH_COMMENTS = "with_comments";
    public final static String WITH_SUPPORTING_OBJECTS = "with_supporting_objects";
    public final static String WITH_ACL_ASSIGNMENTS = "with_acl_assignments";

    /**
     * The two accepted export_format values; setExportFormat matches the same literals ignoring
     * case and maps the zip form to split true.
     */
    public final static String EXPORT_FORMAT_ZIP= "SQL_zip";
    public final static String EXPORT_FORMAT_SQL = "SQL_script";

    public final static String WITH_RUNTIME_INSTANCES = "with_runtime_instances";
    public final static String WITH_AUDIT_INFO = "with_audit_info";

    /**
     * Takes each builder value as it stands, so defaults and the derived split end up in the
     * request; the arrays are the same instances the builder holds, since array assignment does
     * not copy.
     */
    public ApexExportAppRequest(ApexExportAppRequest.Builder builder) {
        super(builder);
        components = builder.components;
        exportType = builder.exportType;
        exportFormat = builder.exportFormat;
        split = builder.split;
        withDate = builder.withDate;
        withIrPublicReports = builder.withIrPublicReports;
        withIrPrivateReports = builder.withIrPrivateReports;
        withIrNotifications = builder.withIrNotifications;
        withTranslations = builder.withTranslations;
        withPkgAppMapping = builder.withPkgAppMapping;
        withOriginalIds = builder.withOriginalIds;
        withNoSubscriptions = builder.withNoSubscriptions;
        withComments = builder.withComments;
        withSupportingObjects = builder.withSupportingObjects;
        withAclAssignments = builder.withAclAssignments;
        withRuntimeInstances = builder.withRuntimeInstances;
        withAuditInfo = builder.withAuditInfo;
    }

    public String[] getComponents() {
        return components;
    }

    public PLSQLBoolean getWithIrPublicReports(){
        return withIrPublicReports;
    }

    public PLSQLBoolean getWithDate() {
        return withDate;
    }
    public String getExportType() {
        return exportType;
    }

    public PLSQLBoolean getSplit() {
        return split;
    }

    public PLSQLBoolean getWithIrPrivateReports() {
        return withIrPrivateReports;
    }

    public PLSQLBoolean getWithIrNotifications() {
        return withIrNotifications;
    }

    public PLSQLBoolean getWithTranslations() {
        return withTranslations;
    }

    public PLSQLBoolean getWithPkgAppMapping() {
        return withPkgAppMapping;
    }

    public PLSQLBoolean getWithOriginalIds() {
        return withOriginalIds;
    }

    public PLSQLBoolean getWithNoSubscriptions() {
        return withNoSubscriptions;
    }

    public PLSQLBoolean getWithComments() {
        return withComments;
    }

    public String getWithSupportingObjects() {
        return withSupportingObjects;
    }

    public PLSQLBoolean getWithAclAssignments() {
        return withAclAssignments;
    }

    public String getWithAuditInfo() {
        return withAuditInfo;
    }

    public String[] getWithRuntimeInstances() {
        return withRuntimeInstances;
    }

    /**
     * Whether components are given, which the export template then passes.
     */
    public boolean hasComponents() {
        // Null and a zero-length array both give false, so callers need no separate null check.
        return components != null && components.length > 0;
    }

    /**
     * Whether runtime instances are given, which the export template then passes.
     */
    public boolean hasRuntimeInstances() {
        // Same rule as hasComponents: null or length 0 counts as none.
        return withRuntimeInstances != null && withRuntimeInstances.length > 0;
    }

    /**
     * setExportFormat runs first, so a missing, blank or unknown export_format throws a
     * BadRequestException before any other value is applied. Components and runtime instances are
     * passed in as arrays rather than read from params; a null array leaves the builder's null.
     */
    public static ApexExportAppRequest buildApexExportRequest(MultiMap<String, String> params,String[] components, String[] withRuntimeInstances){
        return  new Builder()
                .setExportFormat(params.get(EXPORT_FORMAT))
                .setApplicationId(params.get("application_id"))
                .setWithDate(params.get(WITH_DATE))
                .setExportType(params.get(EXPORT_TYPE))
                .setWithIrPublicReports(params.get(WITH_IR_PUBLIC_REPORTS))
                .setWithIrPrivateReports(params.get(WITH_IR_PRIVATE_REPORTS))
                .setWithIrNotifications(params.get(WITH_IR_NOTIFICATIONS))
                .setWithTranslations(params.get(WITH_TRANSLATIONS))
                .setWithPkgAppMapping(params.get(WITH_PKG_APP_MAPPING))
                .setWithOriginalIds(params.get(WITH_ORIGINAL_IDS))
                .setWithNoSubscriptions(params.get(WITH_NO_SUBSCRIPTIONS))
                .setWithComments(params.get(WITH_COMMENTS))
                .setWithSupportingObjects(params.get(WITH_SUPPORTING_OBJECTS))
                .setWithAclAssignments(params.get(WITH_ACL_ASSIGNMENTS))
                .setWithAuditInfo(params.get(WITH_AUDIT_INFO))
                .setComponents(components)
                .setWithRuntimeInstances(withRuntimeInstances)
                .build();
    }

    /**
     * Jackson maps each JSON property to the matching set-prefixed method and then calls build;
     * properties missing from the JSON leave the defaults below, so JSON without an export format
     * yields a null format and split false, since only setExportFormat changes split.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    public static class Builder extends ApexApplicationRequest.Builder<ApexExportAppRequest.Builder> {

        private String[] components;

        /**
         * Field initializers run before this body, so the copied values replace the defaults.
         */
        public Builder(ApexExportAppRequest request) {
            super(request);
            this.components = request.components;
            this.exportType = request.exportType;
            this.exportFormat = request.exportFormat;
            this.split = request.split;
            this.withDate = request.withDate;
            this.withIrPublicReports = request.withIrPublicReports;
            this.withIrPrivateReports = request.withIrPrivateReports;
            this.withIrNotifications = request.withIrNotifications;
            this.withTranslations = request.withTranslations;
            this.withPkgAppMapping =request.withPkgAppMapping;
            this.withOriginalIds = request.withOriginalIds;
            this.withNoSubscriptions = request.withNoSubscriptions;
            this.withComments = request.withComments;
            this.withSupportingObjects = request.withSupportingObjects;
            this.withAclAssignments = request.withAclAssignments;
            this.withRuntimeInstances = request.withRuntimeInstances;
            this.withAuditInfo = request.withAuditInfo;
        }
        public Builder(){
        }

        /**
         * Each flag starts as false and stays so unless its setter receives a non-null string.
         */
        private PLSQLBoolean withDate=new PLSQLBoolean(false);
        private String exportFormat;

        /**
         * Default when no export type is given; only null keeps it, so an empty string replaces
         * it.
         */
        private String exportType = "APPLICATION_SOURCE";

        private PLSQLBoolean split=new PLSQLBoolean(false);

        private PLSQLBoolean withIrPublicReports=new PLSQLBoolean(false);

        private PLSQLBoolean withIrPrivateReports=new PLSQLBoolean(false);

        private PLSQLBoolean withIrNotifications=new PLSQLBoolean(false);

        private PLSQLBoolean withTranslations=new PLSQLBoolean(false);

        private PLSQLBoolean withPkgAppMapping=new PLSQLBoolean(false);

        private PLSQLBoolean withOriginalIds=new PLSQLBoolean(false);

        private PLSQLBoolean withNoSubscriptions=new PLSQLBoolean(false);

        private PLSQLBoolean withComments=new PLSQLBoolean(false);

        private PLSQLBoolean withAclAssignments=new PLSQLBoolean(false);

        /**
         * Null unless set, unlike the flags, which default to false.
         */
        private String withSupportingObjects=null;

        private String[] withRuntimeInstances;

        private String withAuditInfo=null;

        public ApexExportAppRequest.Builder setExportFormat(String exportFormat) {
            // Blank covers empty and whitespace-only input, so "  " is rejected as missing with
            // ParameterIsRequired rather than as an invalid value.
            if (exportFormat == null || exportFormat.isBlank()) {
                //throws error message when parameter is null or blank
                throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
                        "ParameterIsRequired", "Invalid request parameters", new Object[]{EXPORT_FORMAT})));
            }
            else {
                // Case-insensitive match: "sql_zip" sets split to true and "SQL_SCRIPT" sets it to
                // false, while any other value, such as "json", throws InvalidParameter naming
                // export_format.
                if ("SQL_zip".equalsIgnoreCase(exportFormat)) {
                    split = new PLSQLBoolean(true);
                }else if ("SQL_script".equalsIgnoreCase(exportFormat)) {
                    split = new PLSQLBoolean(false);
                }else {
                    throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
                            "InvalidParameter", "Invalid request parameters", new Object[]{EXPORT_FORMAT})));
                }
            // Reached only after a valid value, so a call that throws leaves the earlier format
            // and split untouched.
            this.exportFormat = exportFormat;
            return this;
            }
        }
        public ApexExportAppRequest.Builder setExportType(String exportType) {
            // Null keeps APPLICATION_SOURCE; any other string is stored without being checked
            // against a list.
            if (exportType != null ) {
                this.exportType = exportType;

            }

            return this;
        }
        public ApexExportAppRequest.Builder setComponents(String[] components) {
            if (components != null) {
                this.components = components;
            }

            return this;
        }

        /**
         * Null keeps the false default; otherwise PLSQLBoolean does the string conversion, and
         * each flag setter below follows the same pattern.
         */
        public ApexExportAppRequest.Builder setWithDate(String withDate) {
            if (withDate != null) {
                this.withDate=(new PLSQLBoolean(withDate));
            }
            return this;
        }

        public ApexExportAppRequest.Builder setWithIrPublicReports(String withIrPublicReports) {
            if (withIrPublicReports != null) {
                this.withIrPublicReports=(new PLSQLBoolean(withIrPublicReports));
            }
            return this;
        }

        public ApexExportAppRequest.Builder setWithIrPrivateReports(String withIrPrivateReports) {
            if (withIrPrivateReports != null) {
                this.withIrPrivateReports=(new PLSQLBoolean(withIrPrivateReports));
            }
            return this;
        }

        public ApexExportAppRequest.Builder setWithIrNotifications(String withIrNotifications) {
            if (withIrNotifications != null) {
                this.withIrNotifications=(new PLSQLBoolean(withIrNotifications));
            }
            return this;
        }

        public ApexExportAppRequest.Builder setWithTranslations(String withTranslations) {
            if (withTranslations != null) {
                this.withTranslations=(new PLSQLBoolean(withTranslations));
            }
            return this;
        }
        public ApexExportAppRequest.Builder setWithPkgAppMapping(String withPkgAppMapping) {
            if (withPkgAppMapping != null) {
                this.withPkgAppMapping=(new PLSQLBoolean(withPkgAppMapping));
            }
            return this;
        }
        public ApexExportAppRequest.Builder setWithOriginalIds(String withOriginalIds) {
            if (withOriginalIds != null) {
                this.withOriginalIds=(new PLSQLBoolean(withOriginalIds));
            }
            return this;
        }
        public ApexExportAppRequest.Builder setWithNoSubscriptions(String withNoSubscriptions) {
            if (withNoSubscriptions != null) {
                this.withNoSubscriptions=(new PLSQLBoolean((withNoSubscriptions)));
            }
            return this;
        }
        public ApexExportAppRequest.Builder setWithComments(String withComments) {
            if (withComments != null) {
                this.withComments=(new PLSQLBoolean(withComments));
            }
            return this;
        }

        public ApexExportAppRequest.Builder setWithAclAssignments(String withAclAssignments) {
            if (withAclAssignments != null) {
                this.withAclAssignments=(new PLSQLBoolean(withAclAssignments));
            }
            return this;
        }
        /**
         * Stored as text without conversion or checking; null keeps the earlier value.
         */
        public ApexExportAppRequest.Builder setWithSupportingObjects(String withSupportingObjects) {
            if (withSupportingObjects != null) {
                this.withSupportingObjects = withSupportingObjects;
            }
            return this;
        }
        public ApexExportAppRequest.Builder setWithAuditInfo(String withAuditInfo) {
            if (withAuditInfo != null) {
                this.withAuditInfo = withAuditInfo;
            }
            return this;
        }
        /**
         * A null array keeps the current value, so it cannot clear instances set earlier; an empty
         * array is stored, and hasRuntimeInstances then reports false.
         */
        public ApexExportAppRequest.Builder setWithRuntimeInstances(String[] withRuntimeInstances) {
            if (withRuntimeInstances != null) {
                this.withRuntimeInstances = withRuntimeInstances;
            }
            return this;
        }
        /**
         * Returns a new request on each call, and the builder stays usable; later setter calls do
         * not change requests already built, apart from the contents of the arrays both share.
         */
        @Override
        public ApexExportAppRequest build() {
            return new ApexExportAppRequest(this);
        }

    }
}
