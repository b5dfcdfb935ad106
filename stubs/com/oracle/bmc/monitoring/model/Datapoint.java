// Stands in for the OCI Java SDK's com.oracle.bmc.monitoring.model.Datapoint: one timestamped value
// of a metric, with the number of samples it stands for.
package com.oracle.bmc.monitoring.model;

import java.util.Date;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonInclude(JsonInclude.Include.NON_NULL)
public final class Datapoint {
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", timezone = "UTC")
    private final Date timestamp;
    private final Double value;
    private final Integer count;

    @JsonCreator
    public Datapoint(@JsonProperty("timestamp") Date timestamp, @JsonProperty("value") Double value,
            @JsonProperty("count") Integer count) {
        this.timestamp = timestamp;
        this.value = value;
        this.count = count;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public Double getValue() {
        return value;
    }

    public Integer getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "Datapoint(timestamp=" + (timestamp == null ? null : timestamp.toInstant()) + ", value=" + value
                + ", count=" + count + ")";
    }

    public static final class Builder {
        private Date timestamp;
        private Double value;
        private Integer count;

        public Builder timestamp(Date timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder value(Double value) {
            this.value = value;
            return this;
        }

        public Builder count(Integer count) {
            this.count = count;
            return this;
        }

        public Datapoint build() {
            return new Datapoint(timestamp, value, count);
        }
    }
}
