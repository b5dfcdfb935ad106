/*
 * Routes one install request to a non-CDB handler (InstallerPDB) or a CDB handler (InstallerCDB),
 * based on the "installer" value and the cdb.root and change.password flags. The routing runs
 * inside the constructor, so Builder.build performs it. Whether to skip disabling PDB lockdown is
 * worked out once and passed to whichever handler is chosen.
 */
package oracle.dbtools.installer;

import java.io.IOException;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.common.install.InstallerException;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.installer.config.SetupMessages;
import oracle.dbtools.plugin.api.logging.Log;

public class Installer {

    Installer(Log log, SecureConfiguration params) throws Exception {

        installerProcess(log, params);
    }

    // main interface for keeping CDB and NonCDB logic separate
    private void installerProcess(Log log, SecureConfiguration params) throws Exception {
        // An empty configuration is rejected before any routing or logging.
        if (params.isEmpty()) {
            throw new InstallerException(InstallerMessages.getString("ERRORMISSINGPARAMS"));
        }
        String installer = params.get("installer");
        boolean skipDisableLockdown = skipPdbDisableLockDown(params);
        try {
            // A null or empty installer value runs nothing and returns normally.
            if (!NullOrEmpty.nullOrEmpty(installer)) {
                // The order of checks matters. With change.password true and cdb.root false, even
                // an installer such as "cdb.install" is sent to the non-CDB path, because this
                // test runs first.
                if (NONCDB_PROCESSING.contains(installer) || checkChangePasswords(params)) {
                    /*******************************************************************************
                     **
                     **                 Process NonCDB DB
                     **
                     ********************************************************************************/
                    InstallerPDB.builder(log,installer, skipDisableLockdown)
                            .logFolder(params.get("log.folder"))
                            .build().processNonCDB(params);
                } else if (CDB_PROCESSING.contains(installer)  || checkCDBChangePasswords(params)) {
                /*******************************************************************************
                 **
                 **         Process CDB DB
                 **
                 ********************************************************************************/
                    InstallerCDB.builder(log,installer, skipDisableLockdown)
                            .logFolder(params.get("log.folder"))
                            .build().processCDB(params);
                } else if ("none".equals(installer)) {
                    // "none" runs no scripts; it only logs the product name and version.
                    log.info(SetupMessages.format(
                            "SCHEMA_VERSION",
                            params.get("product.name"),
                            params.get("product.version")));
                } else if ("skip".equals(installer)) {
                    // do nothing
                }
            }
        } catch (Exception e) {
            // The exception is rethrown unchanged, so callers see the handler's own exception.
            throw e;
        }
    }

   /**
     * Checks if CDB and change passwords are specified
     *
     * @param params
     *            parameters
     * @return true - if both CDB and change password are turned on
     */
    private boolean checkCDBChangePasswords(SecureConfiguration params) {
        // Both flags must read "true" in any case; a missing key counts as false.
        return Boolean.valueOf(params.get("cdb.root")) && Boolean.valueOf(params.get("change.password"));
    }

    /**
     * Check to see if password changes is specified for NOn CDB databases
     *
     * @param params
     *            parameters
     * @return boolean true if not CDB and change password are turned on
     */
    private boolean checkChangePasswords(SecureConfiguration params) {
        return !Boolean.valueOf(params.get("cdb.root")) && Boolean.valueOf(params.get("change.password"));
    }

    /*
     * Installer.pdb.disable.lockdown or the installer type is adb then skip the disable and enabling lock down
     */
    private boolean skipPdbDisableLockDown(SecureConfiguration params) {
        // For example, installer "adb" skips lockdown handling even when pdb.disable.lockdown is
        // absent.
        boolean skipDisableLockdown = Boolean.valueOf(params.get("pdb.disable.lockdown"))
                || "adb".equals(params.get("installer"));
        return skipDisableLockdown;
    }

    /**
     * Matched with contains, so a value must match one of these exactly, including case.
     */
    private final static Set<String> CDB_PROCESSING = Immutables.sets().builder()
            .add(Iterables.iterable(new String[] { "cdb.install", "cdb.upgrade", "cdb.uninstall", "cdb.validate", "cdb.migrate" })).build();
    
    /**
     * "adb" appears here as well, so it is processed as non-CDB while also skipping lockdown
     * handling.
     */
    private final static Set<String> NONCDB_PROCESSING = Immutables.sets().builder()
            .add(Iterables.iterable(new String[] { "install", "upgrade", "uninstall", "validate", "configure.gateway","remove.gateway","adb" }))
            .build();

    public static Builder builder(Log log, SecureConfiguration params) throws IOException {
        return new Builder(log, params);
    }

    public static class Builder {
        private final Log log;
        private final SecureConfiguration params;

        Builder(Log log, SecureConfiguration params) {
            this.log = log;
            this.params = params;
        }

        public Installer build() throws Exception {
            return new Installer(log, params);
        }
    }
}
