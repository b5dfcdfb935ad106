/*
 * Holds the key, display name and last update time shared by configuration sections as plain
 * fields that subclasses inherit. The setters store whatever they are given, null included, with
 * no checks.
 */
package oracle.dbtools.ocs.configuration;

import java.util.Date;

/**
 * Fields shared by the sections of an instance configuration document: when the section was last
 * updated, which tells whether a reloaded section changed.
 */
public abstract class BaseConfig implements OCIConfig {

    private Date timeUpdated;
    private String key;
    private String displayName;

    /**
     * The key identifying the section within the document.
     */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public Date getTimeUpdated() {
        return timeUpdated;
    }

    /**
     * Keeps the Date passed in rather than a copy, so later changes to that Date object show
     * through getTimeUpdated.
     */
    public void setTimeUpdated(Date timeUpdated) {
        this.timeUpdated = timeUpdated;
    }
}
