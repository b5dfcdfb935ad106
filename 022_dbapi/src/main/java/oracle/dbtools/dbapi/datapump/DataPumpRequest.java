/*
 * Holds the options of a Data Pump job request as a Jackson-bound bean, with snake_case JSON names
 * such as datapump_dir, job_mode and the three filter-expression lists mapped onto fields through
 * annotated accessors. When the JSON omits a key, the field keeps its initializer: directory
 * DATA_PUMP_DIR, mode SCHEMA, one thread, keep_master 1 and empty lists. jobName, logFileName,
 * addFileDir and addFileType are ignored by Jackson in both directions, so only code calling the
 * setters fills them.
 */
package oracle.dbtools.dbapi.datapump;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.util.Maps;

public class DataPumpRequest {

	String dataPumpDir = "DATA_PUMP_DIR";
	String fileName;
	String filter;
	String jobMode = "SCHEMA";
	
	Integer keepMaster = KEEP_MASTER_DEFAULT;
	@JsonIgnore
	String jobName;
	@JsonIgnore
	String logFileName;

	/**
	 * Starts as an empty list so the getter returns a non-null list when the JSON has no
	 * name_expressions; a setter given null replaces it with null.
	 */
	List<MetadataFilterExpression> nameExpressions = new ArrayList<MetadataFilterExpression>();
	String operation;
	List<RemapSchema> remapSchemas = new ArrayList<RemapSchema>();
	List<MetadataFilterExpression> schemaExpressions = new ArrayList<MetadataFilterExpression>();

	List<MetadataFilterExpression> tablespaceExpressions = new ArrayList<MetadataFilterExpression>();
	Integer threads = THREADS_PARAM_DEFAULT;

	@JsonIgnore
	public String getAddFileDir() {
		return addFileDir;
	}

	@JsonIgnore
	public String getAddFileType() {
		return addFileType;
	}

	@JsonProperty("credential_name")
	public String getCredentialName() {
		return credentialName;
	}

	@JsonProperty("datapump_dir")
	public String getDataPumpDir() {
		return dataPumpDir;
	}

	@JsonProperty("file_name")
	public String getFileName() {
		return fileName;
	}

	/**
	 * Without an annotation this property uses its bean name, filter, in JSON; operation and
	 * threads behave the same way.
	 */
	public String getFilter() {
		return filter;
	}

	@JsonProperty("job_mode")
	public String getJobMode() {
		return jobMode;
	}

	@JsonIgnore
	public String getJobName() {
		return jobName;
	}
	
	@JsonIgnore
	public String getLogFileName() {
		return logFileName;
	}

	@JsonProperty("name_expressions")
	public List<MetadataFilterExpression> getNameExpressions() {
		return nameExpressions;
	}

	public String getOperation() {
		return operation;
	}

	@JsonProperty("remap_schemas")
	public List<RemapSchema> getRemapSchemas() {
		return remapSchemas;
	}

	@JsonProperty("schema_expressions")
	public List<MetadataFilterExpression> getSchemaExpressions() {
		return schemaExpressions;
	}

	@JsonProperty("tablespace_expressions")
	public List<MetadataFilterExpression> getTablespaceExpressions() {
		return tablespaceExpressions;
	}

	public Integer getThreads() {
		return threads;
	}

	@JsonIgnore
	public void setAddFileDir(String addFileDir) {
		this.addFileDir = addFileDir;
	}

	@JsonIgnore
	public void setAddFileType(String addFileType) {
		this.addFileType = addFileType;
	}

	@JsonProperty("credential_name")
	public void setCredentialName(String credentialName) {
		this.credentialName = credentialName;
	}
	
	@JsonProperty("datapump_dir")
	public void setDataPumpDir(String dataPumpDir) {
		this.dataPumpDir = dataPumpDir;
	}

	@JsonProperty("file_name")
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	@JsonProperty("job_mode")
	public void setJobMode(String jobMode) {
		this.jobMode = jobMode;
	}

	@JsonIgnore
	public void setJobName(String jobName) {
		this.jobName = jobName;
	}
	
	@JsonIgnore
	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}

	@JsonProperty("name_expressions")
	public void setNameExpressions(List<MetadataFilterExpression> nameExpressions) {
		// Stores the caller's list as given, replacing the default empty list.
		this.nameExpressions = nameExpressions;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	@JsonProperty("remap_schemas")
	public void setRemapSchemas(List<RemapSchema> remapSchemas) {
		this.remapSchemas = remapSchemas;
	}

	@JsonProperty("schema_expressions")
	public void setSchemaExpressions(List<MetadataFilterExpression> schemaExpressions) {
		this.schemaExpressions = schemaExpressions;
	}

	@JsonProperty("tablespace_expressions")
	public void setTablespaceExpressions(List<MetadataFilterExpression> tablespaceExpressions) {
		this.tablespaceExpressions = tablespaceExpressions;
	}

	private static final String DATA_PUMP_DIR_PARAM_DEFAULT = "DATA_PUMP_DIR";
	private static final String JOB_MODE_PARAM_DEFAULT = "SCHEMA";
	/**
	 * Static constants are set when the class loads, before any instance initializer reads
	 * THREADS_PARAM_DEFAULT or KEEP_MASTER_DEFAULT, so declaring them below the fields is
	 * harmless.
	 */
	private static final Integer THREADS_PARAM_DEFAULT = 1;
	private static final Integer KEEP_MASTER_DEFAULT = 1;
	String addFileDir;
	String addFileType;

	String credentialName;
	/**
	 * Because the setter carries keep_master and the getter is ignored, the value is accepted from
	 * incoming JSON but left out when the object is serialized.
	 */
	@JsonProperty("keep_master")
	public void setKeepMaster(Integer keepMaster) {
		this.keepMaster = keepMaster;
	}

	@JsonIgnore
	public Integer getKeepMaster() {
		return keepMaster;
	}

	public void setThreads(Integer threads) {
		this.threads = threads;
	}
	
	@Override
	public String toString() {
		// Formatting comes from the map that Maps.beanAsMap builds from this object, not from a
		// hand-written field list.
		return Maps.beanAsMap(this).toString();
	}

}
