/*
 * Periodically compares the cached instance configuration from OCIConfiguration with the latest
 * one and applies pool-level changes at runtime. A Guava scheduled service, driven by a
 * ServiceManager, runs each check; OCIConfigDiff matches pools by mapping and compares their
 * update timestamps. Modified pools are reloaded through OrdsMetadataLoader and their tenant
 * mapping is refreshed, while removed pools are deleted. The interval comes from the
 * configRefreshInterval setting, read once in the constructor, and startup() and shutdown() start
 * and stop the service within fixed timeouts.
 */
package oracle.dbtools.url.mapping;

import com.google.common.util.concurrent.AbstractScheduledService;
import com.google.common.util.concurrent.ServiceManager;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.conf.oci.OCIConfiguration;
import oracle.dbtools.ocs.configuration.BaseConfig;
import oracle.dbtools.ocs.configuration.OrdsConfig;
import oracle.dbtools.ocs.configuration.PoolConfig;
import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.conf.TimeDuration;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.url.mapping.metadata.OrdsMetadataLoader;
import oracle.dbtools.url.mapping.tenant.TenantMapping;
import oracle.dbtools.url.mapping.tenant.TenantMappingIdentifier;
import oracle.dbtools.url.mapping.tenant.TenantMappings;

/**
 * An OCI configuration monitor.
 *
 * The OCI configuration monitor check if any of ORDS configuration has changed in object storage by using etag (object version id).
 *
 *
 */
@Provides({OCIConfigurationMonitor.class, Lifecycle.class})
public class OCIConfigurationMonitor
    implements Lifecycle {

    private final static TimeDuration SHUTDOWN_TIMEOUT_DEFAULT = new TimeDuration(5, TimeUnit.SECONDS);
    private final static TimeDuration  STARTUP_TIMEOUT_DEFAULT = new TimeDuration(5, TimeUnit.SECONDS);
    private final static TimeDuration DEFAULT_DURATION = new TimeDuration(2,TimeUnit.MINUTES);

    // Each iteration reads shared state from the outer monitor: ociConfiguration, mappings, log
    // and destroyFrequency.
    class OCIConfigMonitorService
        extends AbstractScheduledService {
        @Override
        protected void runOneIteration()
            throws Exception {
            log.info("OCIConfigMonitorService running");
            OrdsConfig orig = ociConfiguration.getInstanceConfiguration();
            OrdsConfig refreshed = ociConfiguration.getLatestInstanceConfiguration();
            // Global-only changes are not acted on here; only the per-pool lists from the diff
            // drive the reloads below.
            if (orig.getEtag() != refreshed.getEtag()) {
                //ORDS configuration has changed in object storage, find out if global config or pool config has changed
                //for now, if global has changed we ignore it
                OCIConfigDiff configChanges = new OCIConfigDiff(orig, refreshed);
                // Metadata for a modified pool is reloaded before its tenant mapping, so the
                // mapping refresh runs against the new pool data.
                for (PoolConfig modifiedPool : configChanges.getModifiedPools()) {
                    OrdsMetadataLoader.refresh(modifiedPool);
                    refreshTenantMapping(modifiedPool.getMapping());
                }
                for (String mapping : configChanges.getDeletedPools()) {
                    OrdsMetadataLoader.deletePool(mapping);
                }
            }
        }

        private void refreshTenantMapping(String poolId) {
            try {
                // The pool's mapping string is used as a host identifier; the refresh happens only
                // if a mapping already exists for it.
                TenantMappingIdentifier mappingId = TenantMappingIdentifier.ofHost(poolId);
                Optional<TenantMapping> mapping = mappings.mapping(mappingId, false);
                if (mapping.isPresent()) {
                    log.info("OCIConfigurationMonitor refreshing mapping "+mappingId);
                    mappings.refresh(mappingId, mapping.get());
                }
            }
            catch (IOException e) {
                String msg = "OCIConfigurationMonitor failed to refresh tenant mapping: "+poolId;
                log.warning(msg);
                // An exception that escapes runOneIteration puts Guava's AbstractScheduledService
                // into the FAILED state and no further iterations are scheduled.
                throw new RuntimeException(msg, e);
            }
        }

        @Override
        protected Scheduler scheduler() {
            // Guava calls scheduler() when the service starts, so destroyFrequency has already
            // been set by the constructor at that point.
            long freq = destroyFrequency.duration();
            if (freq == 0) {
                //refresh disabled: schedule the first run so far in the future that it never happens
                return Scheduler.newFixedDelaySchedule(Long.MAX_VALUE, Long.MAX_VALUE, TimeUnit.DAYS);
            }
            // With the default of 2 minutes, the first check runs immediately and then every 2
            // minutes at a fixed rate.
            return Scheduler.newFixedRateSchedule(0, freq, destroyFrequency.unit());
        }
    }

    // Only pools present in the original configuration are visited, so a pool that appears only in
    // the updated configuration lands in neither list.
    class OCIConfigDiff {

        List<PoolConfig> modifiedPools = new ArrayList<PoolConfig>();

        List<String> deletedPools = new ArrayList<String>();

        boolean hasPoolChanges;

        boolean hasGobalChanges;

        OCIConfigDiff(OrdsConfig original, OrdsConfig updated) {
            hasGobalChanges = isUpdated(updated.getGlobal(), original.getGlobal());
            for (PoolConfig existingPool : original.getPools()) {
                Optional<PoolConfig> updatedPool = updated.getPools().stream().filter(poolcfg -> poolcfg.getMapping().equals(existingPool.getMapping())).findFirst();
                // A pool counts as modified only when its timeUpdated is strictly later than
                // before; an equal timestamp or a null on either side means it is left unchanged.
                if (updatedPool.isPresent() && isUpdated(updatedPool.get(), existingPool)) {
                    modifiedPools.add(updatedPool.get());
                }
                if (updatedPool.isEmpty()) {
                    deletedPools.add(existingPool.getMapping());
                }
            }
            // Deleted pools do not set this flag; it reflects modified pools only.
            hasPoolChanges = modifiedPools.size() > 0;
        }

        private boolean isUpdated(BaseConfig updated, BaseConfig existing) {
            Date origDate = existing.getTimeUpdated();
            Date updatedDate = updated.getTimeUpdated();
            if (updatedDate != null && origDate != null) {
                return (updatedDate.compareTo(origDate) > 0);
            }
            return false;
        }

        public List<PoolConfig> getModifiedPools() {
            return modifiedPools;
        }

        public List<String> getDeletedPools() {
            return deletedPools;
        }

        public boolean hasPoolChanges() {
            return hasPoolChanges;
        }

        public boolean hasGobalChanges() {
            return hasGobalChanges;
        }

    }

    
    private final TimeDuration destroyFrequency;
    private final Log log;
    private final ServiceManager serviceManager;
    private final TimeDuration shutdownTimeout;
    private final TimeDuration startupTimeout;

    private final OCIConfiguration ociConfiguration;

    private final TenantMappings mappings;

    /**
     * Creates a new OCI Configuration monitor using default timeouts.
     *
     * @param log log
     * @param ociConfiguration references to oci configuration
     * @param mappings TenantMappings object holding all pools
     *
     */
    @Inject
    public OCIConfigurationMonitor(Log log, OCIConfiguration ociConfiguration, TenantMappings mappings) {
        // Startup and shutdown both default to a 5 second wait.
        this(log, STARTUP_TIMEOUT_DEFAULT, SHUTDOWN_TIMEOUT_DEFAULT, ociConfiguration, mappings);
    }

    OCIConfigurationMonitor(Log log, TimeDuration startupTimeout, TimeDuration shutdownTimeout,  OCIConfiguration ociConfiguration, TenantMappings mappings) {
        this.log = log;

        // The service is created before destroyFrequency is set; this works because its schedule
        // is read only when the service starts.
        OCIConfigMonitorService refreshService = new OCIConfigMonitorService();

        this.serviceManager =
            new ServiceManager(Iterables.iterable(refreshService));

        this.startupTimeout = startupTimeout;
        this.shutdownTimeout = shutdownTimeout;
        this.ociConfiguration = ociConfiguration;
        this.mappings = mappings;  
        // This must come after ociConfiguration and log are assigned, since getDestroyFrequency
        // uses both.
        this.destroyFrequency = getDestroyFrequency();
    }


    /**
     * Shutdown the OCI Configuration monitor safety.
     */
    @Override
    public void shutdown() {
        try {
            serviceManager
                .stopAsync()
                .awaitStopped(shutdownTimeout.duration(),
                    shutdownTimeout.unit());
        } catch (TimeoutException te) {
            // A shutdown timeout is logged at fine level and otherwise ignored, so shutdown never
            // throws because of a slow stop.
            log.fine(te);
        }
    }

    /**
     * Prepare and start the OCI Configuration monitor.
     */
    @Override
    public void startup() {
        try {
            serviceManager
                .startAsync()
                .awaitHealthy(startupTimeout.duration(),
                    startupTimeout.unit());
        } catch (TimeoutException te) {
            // A startup timeout is only logged as a warning, and startup() returns even if the
            // service is not yet healthy.
            log.warning(te);
        }
    }


    // The result is one of three things: the 2 minute default when the key is absent, 0 seconds
    // when the parsed value is disabled or negative, or the parsed duration itself.
    private TimeDuration getDestroyFrequency() {
        String refreshStringValue = ociConfiguration.get("configRefreshInterval");
        if (refreshStringValue == null) {
            log.info("configRefreshInterval is not defined in configuration. Falling back to default value of " + DEFAULT_DURATION.duration() + " "+DEFAULT_DURATION.unit().toString()+".");
            return DEFAULT_DURATION;
        }
        TimeDuration duration = TimeDuration.parse(refreshStringValue);
        // The 0 second result is what scheduler() detects to choose a schedule whose first run
        // never arrives.
        if (!duration.enabled() || duration.duration() < 0) {
            log.info("configRefreshInterval value is configured as negative. The refresh is disabled.");
            return new TimeDuration(0, TimeUnit.SECONDS); // return 0 to disable the refresh
        }
        return duration;
    }

}
