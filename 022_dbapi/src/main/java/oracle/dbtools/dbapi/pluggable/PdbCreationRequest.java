/*
 * Models the JSON body of a request to create a pluggable database. Jackson builds it through the
 * nested Builder, whose snake_case setters check each value as it arrives and count choices that
 * exclude each other. build() then applies the cross-field rules, assigns a job name and passes
 * the builder to the constructor, which copies every value into final fields. The getters for the
 * file-name conversion, the service-name conversion and the file destination multiply single
 * quotes so the text can go into generated SQL. The passwords are returned unchanged and are bound
 * later as a statement parameter.
 */
package oracle.dbtools.dbapi.pluggable;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.dbapi.util.ParameterValidateHelper;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;

@JsonDeserialize(builder = PdbCreationRequest.Builder.class)
public class PdbCreationRequest extends DbApiRequest{

    /**
     * These values are copied once from the Builder. Those that can hold quotes are stored raw and
     * escaped only when read through their getters.
     */
    private final String newPdbName;
    private final String adminUser;
    private final String adminPassword;
    private final String roles;
    private final String sourcePdbName;
    private final String snapshotName;
    private final String snapshotScn;
    private final String snapshotTimestamp;
    private final boolean asClone;
    private final String xmlFileName;
    private final String sourceFileNameConvert;
    private final String xmlFileAction;
    private final String keystorePassword;
    private final String fileNameConvert;
    private final String serviceNameConvert;
    private final boolean tempFileReuse;
    private final String createFileDest;
    private final boolean snapshotCopy;
    private final boolean noData;
    private final String storage;
    private final boolean dryrun;
    private final boolean openPdb;
    public static final String PDB_REQUEST = "PDB payload";
    /**
     * These are the JSON property names. They are also passed to the validators and error messages
     * so that a failure names the key involved. PDB_REQUEST names the whole body when it
     * deserializes to null.
     */
    public static final String NEW_PDB_NAME = "new_pdb_name";
    public static final String SOURCE_PDB_NAME = "source_pdb_name";
    public static final String FILE_NAME_CONVERT = "file_name_convert";
    public static final String SOURCE_FILE_NAME_CONVERT = "source_file_name_convert";
    public static final String SERVICE_NAME_CONVERT = "service_name_convert";
    private static final String SNAPSHOT_NAME = "snapshot_name";
    public static final String STORAGE = "storage";
    public static final String XML_FILE_NAME = "xml_file_name";
    public static final String ADMIN_PSD = "admin_psd";



    /**
     * Called only from Builder.build() after the cross-field checks pass; super(builder) takes the
     * shared fields, including the job name that build() has just generated.
     */
    public PdbCreationRequest(PdbCreationRequest.Builder builder) {
        super(builder);
        this.newPdbName = builder.newPdbName;
        this.adminUser = builder.adminUser;
        this.adminPassword = builder.adminPassword;
        this.roles = builder.roles;
        this.sourcePdbName = builder.sourcePdbName;
        this.snapshotName = builder.snapshotName;
        this.snapshotScn = builder.snapshotScn;
        this.snapshotTimestamp = builder.snapshotTimestamp;
        this.asClone = builder.asClone;
        this.xmlFileName = builder.xmlFileName;
        this.sourceFileNameConvert = builder.sourceFileNameConvert;
        this.xmlFileAction = builder.xmlFileAction;
        this.keystorePassword = builder.keystorePassword;
        this.fileNameConvert = builder.fileNameConvert;
        this.serviceNameConvert = builder.serviceNameConvert;
        this.createFileDest = builder.createFileDest;
        this.tempFileReuse = builder.tempFileReuse;
        this.snapshotCopy = builder.snapshotCopy;
        this.noData = builder.noData;
        this.storage = builder.storage;
        this.dryrun = builder.dryrun;
        this.openPdb = builder.openPdb;
    }

    public String getNewPdbName() {
        return newPdbName;
    }

    public String getSourcePdbName() {
        return sourcePdbName;
    }
    
    /**
     * Every single quote becomes four, so a'b comes back as a''''b, and two rounds of SQL
     * quote-undoubling turn that back into a'b. Null is returned as null.
     */
    public String getFileNameConvert() {
        if(fileNameConvert!=null){
            return fileNameConvert.replaceAll("'", "''''");
        }
        return fileNameConvert;
    }

    public String getStorage() {
        return storage;
    }
    @Override
    public boolean isDryrun() {
        return dryrun;
    }
    public boolean isSnapshotCopy() {
        return snapshotCopy;
    }
	public String getSnapshotName() {
		return snapshotName;
	}
	public String getSnapshotScn() {
		return snapshotScn;
	}

	public String getSnapshotTimestamp() {
		return snapshotTimestamp;
	}

	public boolean isOpenPdb() {
        return openPdb;
    }
    public String getAdminUser() { return adminUser; }
    public String getAdminPassword() { return adminPassword; }
    public boolean isNoData() { return noData; }
    public String getRoles() {
        return roles;
    }
    public boolean isAsClone() {
        return asClone;
    }
    public String getXmlFileName() {
        return xmlFileName;
    }
    /**
     * Escaped the same way as getFileNameConvert: each quote is quadrupled and null is returned
     * unchanged.
     */
    public String getSourceFileNameConvert() {
        if(sourceFileNameConvert!=null){
            return sourceFileNameConvert.replaceAll("'", "''''");
        }
        return sourceFileNameConvert;
    }
    public String getXmlFileAction() {
        return xmlFileAction;
    }
    public String getKeystorePassword() {
        return keystorePassword;
    }
    /**
     * Same quadrupling of quotes as the other conversion getters; null passes through.
     */
    public String getServiceNameConvert() {
        if(serviceNameConvert!=null){
            return serviceNameConvert.replaceAll("'", "''''");
        }
        return serviceNameConvert;
    }
    public boolean isTempFileReuse() {
        return tempFileReuse;
    }
    /**
     * Null and NONE, in any letter case, are returned unchanged. Every other value comes back
     * wrapped in four-quote delimiters, either added here or already present in the input.
     */
    public String getCreateFileDest() {
        if (createFileDest != null && !createFileDest.equalsIgnoreCase("NONE")) {
            if (createFileDest.contains("'")){
                // A value given in quotes is a literal already; an apostrophe in a bare path is
                // doubled inside the quotes added here
                if (createFileDest.length() > 1 && createFileDest.startsWith("'") && createFileDest.endsWith("'")) {
                    // Example: '/u01/x' becomes ''''/u01/x''''. The length check keeps a lone
                    // quote out of this branch, because a single quote both starts and ends with
                    // one.
                    return createFileDest.replaceAll("'", "''''");
                }
                // Example: /u0'1 becomes ''''/u0''''''''1''''. A lone ' comes out as sixteen
                // quotes: four, then eight, then four.
                return "''''" + createFileDest.replaceAll("'", "''''''''") + "''''";
            }else{
                // Example: /u01/x becomes ''''/u01/x''''.
                return "''''" + createFileDest + "''''";
            }
        }
        return createFileDest;
    }

    /**
     * Jackson calls these setters for the matching snake_case keys, so new_pdb_name reaches
     * setNewPdbName. Keys absent from the body keep the defaults declared here: openPdb stays true
     * and every other flag stays false.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class Builder extends DbApiRequest.Builder{

        private String newPdbName;
        private String sourcePdbName;
        private String fileNameConvert;
        private String storage;
        private boolean dryrun;
        private boolean snapshotCopy;
		private String snapshotName;
		private String snapshotScn;
		private String snapshotTimestamp;
		private boolean openPdb = true;
		private String adminUser;
		private String adminPassword;
		private boolean noData; 
		public String roles; 
	    public boolean asClone; 
	    public String xmlFileName;
	    public String sourceFileNameConvert;
	    public String xmlFileAction;
	    public String keystorePassword;
	    public String serviceNameConvert;
	    public String createFileDest;
	    public boolean tempFileReuse;
		/**
		 * pdbMethods counts how many ways of sourcing the new PDB were given: source_pdb_name,
		 * admin_user and xml_file_name. snapshotInfoCount counts snapshot_name, snapshot_scn and
		 * snapshot_timestamp. build() allows at most one of each.
		 */
		private int pdbMethods;
		private int snapshotInfoCount;


        /**
         * A null name is ignored, which leaves newPdbName null so that build() reports it as
         * missing. A non-null name must pass validation, or the exception stops deserialization.
         */
        public PdbCreationRequest.Builder setNewPdbName(String newPdbName) {
            if(newPdbName != null) {
                ParameterValidateHelper.validateRestrictNames(newPdbName, NEW_PDB_NAME);
                this.newPdbName = newPdbName;
            }
            return this;
        }

        /**
         * Counts toward pdbMethods only when the value is non-null.
         */
        public PdbCreationRequest.Builder setSourcePdbName(String sourcePdbName) {
            if(sourcePdbName != null) {
                ParameterValidateHelper.validateRestrictNames(sourcePdbName, SOURCE_PDB_NAME);
                this.sourcePdbName = sourcePdbName;
                pdbMethods++;
            }
            return this;
        }
        
        /**
         * Null skips both validation and storage, so an explicit JSON null behaves like an absent
         * key.
         */
        public PdbCreationRequest.Builder setFileNameConvert(String fileNameConvert) {
            if(fileNameConvert != null) {
                ParameterValidateHelper.validateFileNameConversion(fileNameConvert, FILE_NAME_CONVERT);
                this.fileNameConvert = fileNameConvert;
            }
            return this;
        }

        public PdbCreationRequest.Builder setStorage(String storage) {
            if(storage != null) {
                ParameterValidateHelper.validateEntireStorage(storage, STORAGE);
                this.storage = storage;
            }
            return this;
        }

        @Override
        public PdbCreationRequest.Builder setDryrun(boolean dryrun) {
            this.dryrun = dryrun;
            return this;
        }
		 /**
		  * Each of the three snapshot setters increments snapshotInfoCount only for a non-null
		  * value. Giving both snapshot_name and snapshot_scn yields 2, and build() rejects that.
		  * Only the name is validated; the SCN and the timestamp are stored as given.
		  */
		 public PdbCreationRequest.Builder setSnapshotName(String snapshotName) {
            if (snapshotName != null) {
                ParameterValidateHelper.validateRestrictNames(snapshotName, SNAPSHOT_NAME);
                this.snapshotName = snapshotName;
                snapshotInfoCount++;
            }
            return this;
        }
        public PdbCreationRequest.Builder setSnapshotScn(String snapshotScn) {
            if (snapshotScn != null) {
                this.snapshotScn = snapshotScn;
                snapshotInfoCount++;
            }
            return this;
        }
        public PdbCreationRequest.Builder setSnapshotTimestamp(String snapshotTimestamp) {
            if (snapshotTimestamp != null) {
                this.snapshotTimestamp = snapshotTimestamp;
                snapshotInfoCount++;
            }
            return this;
        }
        public PdbCreationRequest.Builder setOpenPdb(boolean openPdb) {
            this.openPdb = openPdb;
            return this;
        }
        public PdbCreationRequest.Builder setSnapshotCopy(boolean snapshotCopy) {
            this.snapshotCopy = snapshotCopy;
            return this;
        }
        /**
         * Unlike the other counted setters, this one increments pdbMethods on every call, null
         * included, and stores the value without validation.
         */
        public PdbCreationRequest.Builder setAdminUser(String adminUser) {
            this.adminUser = adminUser;
            pdbMethods++;
            return this;
        }
        /**
         * Validated on every call, null included. The servlet later binds this value as statement
         * parameter 1, which is why build() refuses it together with keystore_password.
         */
        public PdbCreationRequest.Builder setAdminPassword(String adminPassword) {
            ParameterValidateHelper.validateAdminPwd(adminPassword, ADMIN_PSD);
            this.adminPassword = adminPassword;
            return this;
        }
        public PdbCreationRequest.Builder setNoData(boolean noData) {
            this.noData = noData;
            return this;
        }
        public PdbCreationRequest.Builder setRoles(String roles) {
            this.roles = roles;
            return this;
        }
        public PdbCreationRequest.Builder setAsClone(boolean asClone) {
            this.asClone = asClone;
            return this;
        }
        public PdbCreationRequest.Builder setXmlFileName(String xmlFileName) {
            if (xmlFileName != null) {
            	ParameterValidateHelper.validateXmlFile(xmlFileName, XML_FILE_NAME);
                this.xmlFileName = xmlFileName;
                pdbMethods++;
            }
        
            return this;
        }
        /**
         * No null guard here, so a null value also reaches the validator before it is stored.
         */
        public PdbCreationRequest.Builder setSourceFileNameConvert(String sourceFileNameConvert) {
        	ParameterValidateHelper.validateFileNameConversion(sourceFileNameConvert, SOURCE_FILE_NAME_CONVERT);
            this.sourceFileNameConvert = sourceFileNameConvert;
            return this;
        }
        public PdbCreationRequest.Builder setXmlFileAction(String xmlFileAction) {
            this.xmlFileAction = xmlFileAction;
            return this;
        }
        public PdbCreationRequest.Builder setKeystorePassword(String keystorePassword) {
            this.keystorePassword = keystorePassword;
            return this;
        }
        /**
         * Like setSourceFileNameConvert, this passes null to the validator as well.
         */
        public PdbCreationRequest.Builder setServiceNameConvert(String serviceNameConvert) {
        	ParameterValidateHelper.validateServiceNameConvert(serviceNameConvert, SERVICE_NAME_CONVERT);
            this.serviceNameConvert = serviceNameConvert;
            return this;
        }
        public PdbCreationRequest.Builder setTempFileReuse(boolean tempFileReuse) {
            this.tempFileReuse = tempFileReuse;
            return this;
        }
        /**
         * Replaces the running count outright instead of adding to it.
         */
        public PdbCreationRequest.Builder setPdbMethods(int pdbMethods) {
            this.pdbMethods = pdbMethods;
            return this;
        }
        /**
         * Returns void, so unlike the other setters it cannot be chained.
         */
        public void setCreateFileDest(String createFileDest) {
            this.createFileDest = createFileDest;
        }
        @Override
        public PdbCreationRequest build() {
            if(newPdbName == null){
                throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
                        "ParameterIsRequired","Invalid request parameters", new Object[]{NEW_PDB_NAME})));
            }
            if(pdbMethods > 1){
                throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
                        "TooManyPdbParameters","Invalid request parameters", new Object[]{})));
            }
            if(snapshotInfoCount > 1){
                throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
                        "TooManyPdbParameters","Invalid request parameters", new Object[]{})));
            }
            // There is only one bind slot in executeCreatePdbQuery, and it would take the admin
            // password first, so the two cannot both be given.
            if(keystorePassword != null && adminPassword != null) {
                throw new BadRequestException(Reason.reason("request", new TranslatableMessage(DBAPIMessages.class,
                        "TooManyPdbParameters","Invalid request parameters", new Object[]{})));
            }
            // The job name is assigned only after every check passes, so a rejected request never
            // gets one. The servlet reads it back to build the job link.
            jobName = generateJobName();

            return new PdbCreationRequest(this);
        }
    }
}
