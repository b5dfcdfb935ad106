/*
 * Describes the database behind one DataSourceTarget: whether APEX can be found there, and whether
 * it is a container or a pluggable database. Each answer comes from a Callable inner class wrapped
 * in an AtomicLoader and is read through getApexAvailability or envType. The loaders open a
 * connection, or read the target's connection descriptor, and log failures to the target's log.
 * Two descriptors are equal when their targets are equal.
 */
package oracle.dbtools.common.config.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.Callable;

import oracle.dbtools.common.jdbc.AllConnectionsInUseException;
import oracle.dbtools.common.jdbc.ConfigurationIsTemplateException;
import oracle.dbtools.common.jdbc.ConnectionPoolConfigurationException;
import oracle.dbtools.common.pools.ConnectionDescriptor;
import oracle.dbtools.common.pools.DataSourceTarget;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.plugin.api.logging.Log;

public class EnvironmentDescriptor {
    private final AtomicLoader<EnvironmentType> envType;
    private final AtomicLoader<Boolean> isApexAvailable = new AtomicLoader<>(new ApexAvailabilityLoader());
    private final DataSourceTarget target;
    private final Log log;

    public EnvironmentDescriptor(final DataSourceTarget target) {
    	envType = new AtomicLoader<>(new EnvironmentTypeLoader());
        this.target = target;
        this.log = target.log();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final EnvironmentDescriptor other = (EnvironmentDescriptor) obj;
        return Objects.equals(target, other.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(target);
    }

    /**
     * A null result becomes UNKNOWN. The loader returns null when all connections are in use, so a
     * busy pool is not reported as lacking APEX.
     */
    public ApexAvailability getApexAvailability() {
        final Boolean apexAvailability = isApexAvailable.get();

        if (apexAvailability == null) {
            return ApexAvailability.UNKNOWN;
        } else {
            return apexAvailability ? ApexAvailability.AVAILABLE : ApexAvailability.UNAVAILABLE;
        }

    }

    public EnvironmentType envType() {
        return envType.get();
    }

    @Override
    public String toString() {
        return "EnvironmentDescriptor [envType=" + envType + ", isApexAvailable=" + isApexAvailable + ", target="
                + target + "]";
    }

    private class ApexAvailabilityLoader implements Callable<Boolean> {
        /**
         * Anonymous block that resolves the name APEX_RELEASE through dbms_utility.name_resolve;
         * no result from it is read.
         */
        private static final String APEX_VERSION_QUERY = "declare " //
                + " context number := 0; " //
                + " schema  varchar2(30); " //
                + " part1   varchar2(30); " //
                + " part2   varchar2(30); " //
                + " dblink  varchar2(128); " //
                + " part1_type number; " //
                + " object_number number;" //
                + "begin " //
                + " dbms_utility.name_resolve('APEX_RELEASE', context, schema," //
                + "part1, part2, dblink, part1_type, object_number);" //
                + "end;";

        @Override
        public Boolean call() throws Exception {
            try (Connection connection = target.getConnection();
                    PreparedStatement stmt = connection.prepareStatement(APEX_VERSION_QUERY);
                    ResultSet rs = stmt.executeQuery()) {
                // Reaching this line means the statement ran without an error, which counts as
                // APEX being available.
                return true;
            } catch (ClassCastException | NullPointerException | ConnectionPoolConfigurationException e) {
                // might happen in dev scenarios when an impl is returned which does not support
                // querying for a connection.
                //early return to make sure this will just return false
                return false;
            } catch (SQLException | ConfigurationIsTemplateException e) {
                // Any SQLException, or a template configuration, yields false without a log entry.
                return false;
            } catch(AllConnectionsInUseException e){
                log.warning(new CannotCheckApexAvailabilityException(e, target.id()));
                return null;
            }catch (final Exception e) {
                // Any other failure is logged and reported as unavailable.
                log.warning(new CannotCheckApexAvailabilityException(e, target.id()));
                return false;
            }
        }
    }

    private class EnvironmentTypeLoader implements Callable<EnvironmentType> {
        @Override
        public EnvironmentType call() throws Exception {
            // Changes from UNKNOWN only when the descriptor answers isCDB. A template
            // configuration leaves it UNKNOWN without logging; any other exception is logged
            // first.
            EnvironmentType envType = EnvironmentType.UNKNOWN;

            try {
                ConnectionDescriptor descriptor = null;
                try {
                    descriptor = target.connectionDescriptor();
                } catch (ClassCastException | NullPointerException e) {
                    // might happen in dev scenarios when an impl
                    // is returned which does not support
                    // querying for a connection.
                    //early return to make sure that this will just returns an UNKNOWN env type
                    return envType;
                }

                final boolean isCDB = descriptor.isCDB();

                if (isCDB) {
                    envType = EnvironmentType.CDB;
                } else {
                    envType = EnvironmentType.PDB;
                }
            } catch (ConfigurationIsTemplateException e) {
                //Do nothing we just return UNKNOWN
            } catch (final Exception e) {
                log.warning(new CannotDetermineEnvironmentTypeException(e, target.id()));
            }

            return envType;
        }
    }

    public static final class CannotCheckApexAvailabilityException extends Exception {
        private static final long serialVersionUID = 1L;

        public CannotCheckApexAvailabilityException(final Throwable cause, final DataSourceIdentifier id) {
            super("Could not query APEX availability in pool " + id, cause);
        }
    }

    public static final class CannotDetermineEnvironmentTypeException extends Exception {
        private static final long serialVersionUID = 1L;

        public CannotDetermineEnvironmentTypeException(final Throwable cause, final DataSourceIdentifier id) {
            super("Could not determine the environment type in pool " + id, cause);
        }
    }
}
