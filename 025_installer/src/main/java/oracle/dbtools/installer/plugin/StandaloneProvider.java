/*
 * Declares the standalone-mode hooks: serving with a log sink, level, system state, configuration
 * folder and console properties; removing empty settings through a caller-supplied remover; and
 * mapping setting names to and from their legacy form.
 */
package oracle.dbtools.installer.plugin;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.entrypoint.SystemState;

public interface StandaloneProvider {

    public void removeEmptySettings(SecureConfiguration runtimeProperties, SettingRemover settingRemover) throws IOException;

    public void serve(LogSink logSink, Level logLevel, SystemState systemState, ConfigurationContext currentFolder,
                      Properties consoleProperties) throws IOException;

    public String toLegacySetting(String setting);

    public String fromLegacySetting(String setting);

    public String getContextPathLegacySetting();

    /**
     * Functional interface, so callers of removeEmptySettings can pass a lambda or method
     * reference that removes a named setting and may throw IOException.
     */
    @FunctionalInterface
    public interface SettingRemover {
        public void removeSetting(String name) throws IOException;
    }
}
