/*
 * Plugs the standalone web server into the installer through the StandaloneProvider interface. It
 * prunes the protocol settings that a chosen configuration does not need, starts the server from
 * the configuration context, and maps setting names to and from their legacy form.
 */
package oracle.dbtools.standalone;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.logging.LogSink;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.conf.ConfigurationContext;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.plugin.StandaloneProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
public class InstallerPlugin implements StandaloneProvider {
	
	private final Log log;

    @Inject
    public InstallerPlugin(Log log) {
        this.log = log;
    }
	
	/**
	 * HTTPS takes precedence: if the HTTPS port is set, the HTTP port is removed, and the
	 * certificate and key settings are removed only when both are empty. If only the HTTP port is
	 * set, all three HTTPS settings are removed. When neither port is set, nothing is removed.
	 */
	public void removeEmptySettings(SecureConfiguration installSettings, StandaloneProvider.SettingRemover settingRemover) throws IOException {

		String httpsPort = installSettings.get("standalone.https.port");
		String httpPort = installSettings.get("standalone.http.port");
		if (!NullOrEmpty.nullOrEmpty(httpsPort)) {
			settingRemover.removeSetting("standalone.http.port");
			// if the certificate settings are empty then get rid of them

			String cert = installSettings.get("standalone.https.cert");
			String certKey = installSettings.get("standalone.https.cert.key");

			if (NullOrEmpty.nullOrEmpty(cert) && NullOrEmpty.nullOrEmpty(certKey)) {
				settingRemover.removeSetting("standalone.https.cert");
				settingRemover.removeSetting("standalone.https.cert.key");
			}
		} else if (!NullOrEmpty.nullOrEmpty(httpPort)) {
			settingRemover.removeSetting("standalone.https.port");
			settingRemover.removeSetting("standalone.https.cert");
			settingRemover.removeSetting("standalone.https.cert.key");
		}
	}

	public void serve(LogSink sink, Level level, SystemState system, ConfigurationContext configurationContext, Properties props) throws IOException {
        StandaloneStart standaloneStart = StandaloneStart
                .builder(log)
                .build();
        // setup must run before start: it combines the global settings with the given properties
        // into the start properties.
        Properties startProps = standaloneStart.setup(configurationContext.globalSettings(), props);

        // ensureLatest is passed here in place of the context itself.
        standaloneStart.start(sink, level, system, configurationContext.ensureLatest(), startProps);

	}
	public String toLegacySetting(String setting) {
        return StandaloneSettings.legacySettingName(setting);
    }
    
	public String fromLegacySetting(String setting) {
        return StandaloneSettings.legacyToCurrentName(setting);
    }
    
	public String getContextPathLegacySetting() {
        return "standalone.context.path";
    }
}
