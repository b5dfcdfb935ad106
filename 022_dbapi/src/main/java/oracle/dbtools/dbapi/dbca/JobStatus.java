package oracle.dbtools.dbapi.dbca;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.common.hyperlinks.HyperlinkSet;

/**
 * A POJO class that captures the status associated with a job to return
 * to the client.
 */
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
@JsonPropertyOrder(value = { "job_id", "description", "status", "submitted", "finished", "job_request", "dbca_log", "links" })
public class JobStatus {

    /** 
     * Default constructor used by Jackson when the object is deserialized
     */
    public JobStatus() {
        
    }
    
    /**
     * Constructor with required values
     * @param description Describes the job
     * @param jobRequest The job request
     * @param submitted TimeStamp when the job was submitted
     * @param finished Timestamp when the job completed, may be null
     */
    public JobStatus(final String description, final JobRequest jobRequest, final String submitted, final String finished) {
        // The job id is read from the request, so setJobId must be called on the request before
        // this constructor runs.
        jobId = jobRequest.getJobId();
        this.description = description;
        this.jobRequest = jobRequest;
        this.submitted = submitted; 
        this.finished = finished;
    }
    
    /**
     * Returns the dbca log output
     * @return dbcaLog
     */
    @JsonProperty(value = "dbca_log")
    public ArrayList<String> getDBCALog () {
        // Returns the live list rather than a copy, so callers that add lines change this status.
        return dbcaLog;
    }
    /**
     * Returns the job finished time
     * @return finished
     */
    @JsonProperty(value = "finished")
    public String getFinished () {
        return finished;
    }
    
    /**
     * Returns the job description
     * @return description
     */
    @JsonProperty(value = "description")
    public String getDescription () {
        return description;
    }
    
    /**
     * Returns the job id
     * @return jobId
     */
    @JsonProperty(value = "job_id")
    public String getJobId () {
        return jobId;
    }
    
    /**
     * Returns the job status links
     * @return links
     */
    @JsonProperty(value = "links")
    public List<JobStatusLink> getLinks () {
        return links;
    }
    
    /**
     * Returns the job submitted date
     * @return submitted
     */
    @JsonProperty(value = "submitted")
    public String getSubmitted () {
        return submitted;
    }
    
    /**
     * Returns the status of the job
     * Job status values: 
     * "PENDING" - job is waiting
     * "RUNNING" - job is running
     * "COMPLETED" - job is completed
     * "FAILURE" - job failed to execute
     * @return status (PENDING, RUNNING, COMPLETED, FAILURE)
     */
    @JsonProperty(value = "status")
    public Status getStatus () {
        return status;
    }
    
    /**
     * Set the job finished time string
     * @param date The job finished time stamp
     */
    @JsonProperty(value = "finished")
    public void setFinished (String date) {
        this.finished = date;
    }
    
    /**
     * Set the job description
     * @param description The job description
     */
    @JsonProperty(value = "description")
    public void setDescription (String description) {
        this.description = description;
    }
    
    /**
     * Set the job id
     * @param jobId The job ID
     */
    @JsonProperty(value = "job_id")
    public void setJobId (String jobId) {
        this.jobId = jobId;
    }
    
    /**
     * Set the job status links
     * @param linkSet List of links
     */
    @JsonIgnore
    public void setLinks (HyperlinkSet linkSet) {
        // Replaces any existing links instead of appending to them. It is ignored by Jackson,
        // which fills the links through the field when reading JSON.
        links.clear();
        for (Hyperlink link: linkSet.values()) {
            // Keeps only rel and href from each hyperlink.
            JobStatusLink linkOutput = new JobStatusLink(link.rel(), link.href());
            links.add(linkOutput);
        }
    }
    
    /**
     * Set the job submitted time string
     * @param date The job submitted date
     */
    @JsonProperty(value = "submitted")
    public void setSubmitted (String date) {
        this.submitted = date;
    }
    
    /**
     * Set the job status
     * Job status values: 
     * "PENDING" - job is waiting
     * "RUNNING" - job is running
     * "COMPLETED" - job is completed
     * "FAILURE" - job failed to execute
     * @param state Job state
     */
    @JsonProperty(value = "status") 
    public void setStatus (Status state) {
        this.status = state;
    }
    
    // dbca log file output
    @JsonProperty(value = "dbca_log")
    private final ArrayList<String> dbcaLog = new ArrayList<>();
    // The time the job finished
    @JsonProperty(value = "finished")
    private String finished;
    // The job description
    @JsonProperty(value = "description")
    private String description;
    // Job id
    @JsonProperty(value = "job_id")
    private String jobId;
    // Job status links
    @JsonProperty(value = "links")
    private final List<JobStatusLink> links = new ArrayList<>();
    // The time the job was submitted
    @JsonProperty(value = "submitted")
    private String submitted;
    // job state - PENDING, RUNNING, COMPLETED, FAILURE
    @JsonProperty(value = "status")
    private Status status = Status.PENDING;
    
    // The full request is stored with the status, so it is written to and read back from the saved
    // job JSON.
    @JsonProperty(value = "job_request")
    private JobRequest jobRequest;

    
    /**
     * Job states
     */
    public enum Status {
        /**
         * Each constant is serialized exactly as its name, and saved files must use these
         * spellings to deserialize.
         */
        @JsonProperty(value = "PENDING") PENDING,
        @JsonProperty(value = "RUNNING") RUNNING,
        @JsonProperty(value = "COMPLETED") COMPLETED,
        @JsonProperty(value = "FAILURE") FAILURE
    }
 
    /**
     * POJO represents a link in JSON output
     */
    @JsonPropertyOrder(value = { "rel", "href" })
    public static class JobStatusLink {
        /**
         * Constructor
         * @param rel the link relationship
         * @param href the link target
         */
        public JobStatusLink(@JsonProperty(value = "rel") final String rel, @JsonProperty(value = "href") final String href) {
            this.href = href;
            this.rel = rel;
        }
        
        @JsonProperty(value = "href")
        private final String href;
        @JsonProperty(value = "rel")
        private final String rel;
    };

}
