/*
 * Holds a hosts-to-service-name mapping together with the pool locator that serves as its default,
 * in two final fields set once at construction.
 */
package oracle.dbtools.jdbc.pools.local;

import oracle.dbtools.common.config.db.HostsToServiceName;

/**
 * Pairs a {@code HostsToServiceName} mapping with its default pool locator.
 */
class LocalHostsToServiceName {
    
    private final HostsToServiceName hostsToServiceName;
    private final LocalPoolLocator locator;

    LocalHostsToServiceName(HostsToServiceName hostsToServiceName, LocalPoolLocator locator) {
        this.hostsToServiceName = hostsToServiceName;
        this.locator = locator;
    }

    LocalPoolLocator defaultPoolLocator() {
        return locator;
    }

    HostsToServiceName hostsToServiceName() {
        return hostsToServiceName;
    }

    /**
     * Static factory, equivalent to calling the constructor directly.
     */
    static LocalHostsToServiceName of(HostsToServiceName hostsToServiceName, LocalPoolLocator locator) {
        return new LocalHostsToServiceName(hostsToServiceName, locator);
    }
}
