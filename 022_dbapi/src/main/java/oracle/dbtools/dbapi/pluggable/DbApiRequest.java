/*
 * Holds the common DB API options: dryrun, a job name and whether job status is tracked. Each
 * instance is immutable once built. Jackson creates instances only through Builder, matching
 * snake_case JSON properties to set-prefixed methods. Builder is generic in T, so its setters can
 * return a subclass builder type and chained calls keep it. Builder can also produce a random job
 * name, but does not store it.
 */
package oracle.dbtools.dbapi.pluggable;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonNaming;
import com.fasterxml.jackson.databind.annotation.JsonPOJOBuilder;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.dbapi.DBAPIMessages;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;

/**
 * JSON binding goes through Builder.build() instead of a constructor, so setter checks run during
 * deserialization.
 */
@JsonDeserialize(builder = DbApiRequest.Builder.class)
public class DbApiRequest {
    private final boolean dryrun;
    private final String jobName;
    private final boolean jobStatus;

    public static final String DRYRUN = "dryrun";

    /**
     * Copies the builder's fields, so later changes to the builder do not affect this object.
     */
    public DbApiRequest(final Builder<?> builder) {
        this.dryrun = builder.dryrun;
        this.jobName = builder.jobName;
        this.jobStatus = builder.jobStatus;
    }

    public boolean isDryrun() {
        return dryrun;
    }

    public String getJobName() {
        return jobName;
    }

    public boolean getJobStatus() {
        return jobStatus;
    }

    /**
     * SnakeCaseStrategy maps a property such as job_status to setJobStatus.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class Builder<T extends Builder> {

        /**
         * The result is the base type even when T is a subclass builder.
         */
        public DbApiRequest build() { return new DbApiRequest(this); }

        public T setDryrun(boolean dryrun) {
            this.dryrun = dryrun;
            return (T)this;
        }

        /**
         * Boolean.parseBoolean yields true only for "true" in any letter case. For example, "TRUE"
         * gives true, and "yes", "1" or null give false.
         */
        public T setDryrun(String dryrunStr) {
            try {
                this.dryrun = Boolean.parseBoolean(dryrunStr);
            } catch (Exception ex) {
                throw new BadRequestException(new Reason[]{Reason.reason("request",
                        new TranslatableMessage(DBAPIMessages.class, "InvalidParameter", "Invalid request parameters",
                        new Object[]{"dryrun"}))});
            }
            return (T)this;
        }


        public T setJobStatus(boolean jobStatus) {
            this.jobStatus = jobStatus;
            return (T)this;
        }

        /**
         * The name is "DBAPI_", then 16 characters drawn from the 36-character alphabet, then a
         * 14-digit local timestamp, and finally the whole string is uppercased. That makes 36
         * characters, such as DBAPI_ followed by 16 letters or digits and yyyyMMddHHmmss.
         */
        public String generateJobName() {
            StringBuilder sb = new StringBuilder();
            sb.append(JOB_NAME_PREFIX);

            for(int i = 0; i < JOB_NAME_RANDOM_LENGTH; i++){
                SecureRandom random = SecureEntropy.getInstance().secureRandom();
                int rndCharAt = random.nextInt(DATA_FOR_RANDOM_STRING.length());
                char rndChar = DATA_FOR_RANDOM_STRING.charAt(rndCharAt);

                sb.append(rndChar);
            }
            final String jobNameTimestamp = LocalDateTime.now().format(JOB_NAME_TIMESTAMP_FORMATTER);
            sb.append(jobNameTimestamp);
            // Uppercasing affects only the random letters, because the prefix and the digits are
            // already uppercase or numeric.
            return sb.toString().toUpperCase();
        }

        private final String DATA_FOR_RANDOM_STRING = "abcdefghijklmnopqrstuvwxyz0123456789";
        private final String JOB_NAME_PREFIX = "DBAPI_";
        private final int JOB_NAME_RANDOM_LENGTH = 16;
        private final DateTimeFormatter JOB_NAME_TIMESTAMP_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

        protected boolean dryrun;
        protected String jobName;
        /**
         * Job status defaults to true when the JSON omits it, while dryrun defaults to false.
         */
        protected boolean jobStatus = true;
    }
}
