package oracle.dbtools.ocs.configuration;

import java.util.Date;

/**
 * Fields shared by the sections of an instance configuration document: when the section was last
 * updated, which tells whether a reloaded section changed.
 */
public abstract class BaseConfig implements OCIConfig {

    private Date timeUpdated;

    public Date getTimeUpdated() {
        return timeUpdated;
    }

    public void setTimeUpdated(Date timeUpdated) {
        this.timeUpdated = timeUpdated;
    }
}
