/*
 * Holds the options for updating or deleting one PDB and checks them as they are set. Jackson
 * fills the nested Builder from a snake_case JSON body, and buildDeletionRequest fills it from URI
 * parameters. Setters validate their input and count options that exclude each other. build()
 * rejects conflicting combinations and generates a job name when an unplug file is given. The
 * result is fixed except for pdbName and closePdb, which the servlet sets after building.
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
import oracle.dbtools.plugin.api.collections.MultiMap;

/**
 * Deserialization always goes through Builder, so every JSON-built request has passed the setter
 * checks and build().
 */
@JsonDeserialize(builder = PdbUpdateRequest.Builder.class)
public class PdbUpdateRequest extends DbApiRequest
{
    /**
     * Left mutable because the name comes from the URI after the body is read.
     */
    private String        pdbName;
    private final String  unplugFileName;
    private final boolean dropPdb;
    private final String  state;
    private final boolean readOnly;
    private final boolean readWrite;
    private final boolean restricted;
    private final String  instances;
    private final boolean immediate;
    private final boolean includingDataFiles;
    private final boolean keepDataFiles;
    private final boolean force;
    /**
     * A Boolean so that "not given" (null) differs from an explicit false; the servlet replaces
     * only null with the live open state.
     */
    private Boolean       closePdb;

    /**
     * These names serve both as JSON or parameter keys and as the parameter named in error
     * messages.
     */
    public static final String PDB_REQUEST         = "PDB payload";
    public static final String PDB_NAME            = "pdb_name";
    public static final String INCLUDING_DATA_FILES = "including_datafiles";
    public static final String KEEP_DATA_FILES     = "keep_datafiles";
    public static final String FORCE               = "force";
    public static final String STATE               = "state";
    public static final String UNPLUG_FILE_NAME    = "unplug_file_name";
    public static final String INSTANCES           = "instances";

    public PdbUpdateRequest(final Builder builder)
    {
        super(builder);
        this.pdbName            = builder.pdbName;
        this.unplugFileName     = builder.unplugFileName;
        this.closePdb           = builder.closePdb;
        this.dropPdb            = builder.dropPdb;
        this.state              = builder.state;
        this.readOnly           = builder.readOnly;
        this.readWrite          = builder.readWrite;
        this.includingDataFiles = builder.includingDataFiles;
        this.keepDataFiles      = builder.keepDataFiles;
        this.restricted         = builder.restricted;
        this.instances          = builder.instances;
        this.immediate          = builder.immediate;
        this.force              = builder.force;
    }

    public String getPdbName()
    {
        return pdbName;
    }

    public void setPdbName(final String pdbName)
    {
        this.pdbName = pdbName;
    }

    public void setClosePdb(final Boolean closePdb)
    {
        this.closePdb = closePdb;
    }

    public Boolean getClosePdb()
    {
        return closePdb;
    }

    public String getUnplugFileName()
    {
        return unplugFileName;
    }

    public boolean isDropPdb()
    {
        return dropPdb;
    }

    public String getState()
    {
        return state;
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public boolean isReadWrite()
    {
        return readWrite;
    }

    public boolean isRestricted()
    {
        return restricted;
    }

    public String getInstances()
    {
        return instances;
    }

    public boolean isImmediate()
    {
        return immediate;
    }

    public boolean isIncludingDataFiles()
    {
        return includingDataFiles;
    }

    public boolean isKeepDataFiles()
    {
        return keepDataFiles;
    }

    public boolean isForce()
    {
        return force;
    }

    /**
     * Values missing from the map stay at their defaults: null name and false flags.
     */
    public static PdbUpdateRequest buildDeletionRequest(final MultiMap<String, String> params)
    {
        return new Builder().setPdbName(params.get(PDB_NAME))
                            .setIncludingDataFiles(params.get(INCLUDING_DATA_FILES))
                            .setKeepDataFiles(params.get(KEEP_DATA_FILES)).setForce(params.get(FORCE))
                            .setDryrun(params.get("dryrun"))
                            .build();
    }

    public enum PdbState
    {
        OPEN, CLOSE;
        private PdbState()
        {
        }
    }

    /**
     * With the set prefix and snake_case naming, a JSON key such as read_only maps to setReadOnly.
     */
    @JsonPOJOBuilder(withPrefix = "set")
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    public static class Builder extends DbApiRequest.Builder<Builder>
    {
        /**
         * The unplug file name is validated as an XML file name and counts as one update method.
         */
        public String  unplugFileName;
        private String  pdbName;
        private boolean readOnly;
        private boolean readWrite;
        private boolean restricted;
        private String  instances;
        private boolean immediate;
        private boolean dropPdb;
        private String  state;
        private boolean includingDataFiles;
        private boolean keepDataFiles;
        private boolean force;
        private Boolean closePdb;

        public Builder()
        {
        }

        public Builder setPdbName(final String pdbName)
        {
            // A null name is skipped, so the request may leave the builder without a name.
            if (pdbName != null)
            {
                ParameterValidateHelper.validateRestrictNames(pdbName, PdbUpdateRequest.PDB_NAME);
                this.pdbName = pdbName;
            }
            return this;
        }

        /**
         * Takes a primitive, so once called closePdb is always non-null.
         */
        public Builder setClosePdb(final boolean closePdb)
        {
            this.closePdb = closePdb;
            return this;
        }

        public Builder setUnplugFileName(final String unplugFileName)
        {
            if (unplugFileName != null)
            {
                ParameterValidateHelper.validateXmlFile(unplugFileName, PdbUpdateRequest.UNPLUG_FILE_NAME);
                this.unplugFileName = unplugFileName;
                // updatePdbMethod counts unplug and state; build() allows at most one.
                this.updatePdbMethod ++;
            }
            return this;
        }

        public void setReadOnly(final boolean readOnly)
        {
            this.readOnly = readOnly;
            // Only a true value counts, so read_only=true with read_write=false passes, while both
            // true give updateOpenMode 2 and are rejected.
            if (readOnly)
                this.updateOpenMode ++;
        }

        public void setReadWrite(final boolean readWrite)
        {
            this.readWrite = readWrite;
            if(readWrite)
                this.updateOpenMode ++;
        }

        public void setRestricted(final boolean restricted)
        {
            this.restricted = restricted;
        }

        /**
         * Instances are validated by validateInstances and stored only when present.
         */
        public void setInstances(final String instances)
        {
            if (instances != null)
            {
                ParameterValidateHelper.validateInstances(instances, PdbUpdateRequest.INSTANCES);
                this.instances = instances;
            }
        }

        public void setImmediate(final boolean immediate)
        {
            this.immediate = immediate;
        }

        public void setDropPdb(final boolean dropPdb)
        {
            this.dropPdb = dropPdb;
        }

        public void setState(final String state)
        {
            if (state != null)
            {
                if (!state.equalsIgnoreCase(PdbState.OPEN.toString()) && !state.equalsIgnoreCase(PdbState.CLOSE.toString()))
                    throw new BadRequestException(Reason.reason("request", new TranslatableMessage(
                            DBAPIMessages.class, "InvalidParameter", "Invalid request parameters",
                            new Object[] { PdbUpdateRequest.STATE })));
                // Stored in upper case, so "open" becomes "OPEN" and later comparisons match
                // either case.
                this.state = state.toUpperCase();
                this.updatePdbMethod ++;
            }
        }

        public Builder setIncludingDataFiles(final String includingDataFilesStr)
        {
            if (includingDataFilesStr != null)
            {
                try
                {
                    // parseBoolean gives true only for "true" in any case; "yes" gives false and
                    // adds nothing to dataFileAction.
                    this.includingDataFiles = Boolean.parseBoolean(includingDataFilesStr);
                    if (this.includingDataFiles)
                        this.dataFileAction ++;
                }
                catch (final Exception e)
                {
                    throw new BadRequestException(Reason.reason("request",
                            new TranslatableMessage(DBAPIMessages.class, "InvalidParameter",
                                    "Invalid request parameters", new Object[] { PdbUpdateRequest.INCLUDING_DATA_FILES })));
                }
            }
            return this;
        }

        public Builder setKeepDataFiles(final String keepDataFilesStr)
        {
            if (keepDataFilesStr != null)
            {
                try
                {
                    this.keepDataFiles = Boolean.parseBoolean(keepDataFilesStr);
                    if (this.keepDataFiles)
                        this.dataFileAction ++;
                }
                catch (final Exception e)
                {
                   throw new BadRequestException(Reason.reason("request",
                            new TranslatableMessage(DBAPIMessages.class, "InvalidParameter",
                                    "Invalid request parameters", new Object[] { PdbUpdateRequest.KEEP_DATA_FILES })));
                }
            }
            return this;
        }

        /**
         * String form used by buildDeletionRequest; only "true" in any case sets force.
         */
        public Builder setForce(final String forceStr)
        {
            if (forceStr != null)
                try
                {
                    this.force = Boolean.parseBoolean(forceStr);
                }
                catch (final Exception e)
                {
                    throw new BadRequestException(Reason.reason("request",
                            new TranslatableMessage(DBAPIMessages.class, "InvalidParameter",
                                    "Invalid request parameters", new Object[] { PdbUpdateRequest.FORCE })));
                }
            return this;
        }

        /**
         * Boolean overload for a JSON value; null keeps the existing value.
         */
        public void setKeepDataFiles(final Boolean keepDataFiles)
        {
            if (keepDataFiles != null)
                this.keepDataFiles = keepDataFiles;
        }

        public void setForce(final Boolean force)
        {
            if (force != null)
                this.force = force;
        }

        /**
         * Conflicts are checked here rather than in the setters because Jackson may call the
         * setters in any order.
         */
        @Override
        public PdbUpdateRequest build()
        {
            // Any counter above 1 means a conflicting combination, e.g. both data-file flags true
            // give dataFileAction 2 and TooManyPdbParameters.
            if(this.updatePdbMethod > 1 || this.updateOpenMode > 1 || this.dataFileAction > 1)
            	throw new BadRequestException(Reason.reason("request",
                        new TranslatableMessage(DBAPIMessages.class, "TooManyPdbParameters",
                                "Invalid request parameters", new Object[] { })));
            // Only an unplug runs as a job, so only then is a job name generated for the servlet's
            // job link.
            if (unplugFileName != null)
                this.jobName = generateJobName();
            return new PdbUpdateRequest(this);
        }
        
        /**
         * Counters start at zero for every builder, and Jackson creates a new builder for each
         * request body.
         */
        private int updateOpenMode = 0;
        private int updatePdbMethod = 0;
        private int dataFileAction = 0;
    }
}
