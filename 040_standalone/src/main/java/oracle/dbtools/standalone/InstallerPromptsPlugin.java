/*
 * Bridges the installer's prompt interface to StandaloneInstallPrompts. Each prompt method builds
 * a fresh prompts object from the injected system state and command-line log, with the install
 * parameters as default values. It then runs one prompt against the global settings, logs the
 * returned configuration at fine level through lookValues, and returns it. The injected log and
 * system are the only shared state.
 */
package oracle.dbtools.standalone;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.cmdline.CommandLineLog;
import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TextOrTextSecret;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.installer.plugin.StandalonePromptsProvider;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class InstallerPromptsPlugin implements StandalonePromptsProvider {
	
	private final CommandLineLog log;
	private final SystemState system;
    
    @Inject
    public InstallerPromptsPlugin(CommandLineLog commandLineLog, SystemState system) {
    	this.log = commandLineLog;
    	this.system = system;
    }

	/**
	 * Prompt for the APEX Install image path.
	 * @return The map that contains the ApexImagePath
	 */
	public SecureConfiguration promptApexImagePath(SecureConfiguration globalSettings, SecureConfiguration installParams) throws IOException {
		SecureConfiguration apexImagePathMap = null;
		
		// A new prompts object is built on every call, so the defaults always come from the
		// installParams passed to this call.
		StandaloneInstallPrompts prompts = StandaloneInstallPrompts.builder(this.system, this.log)
		.defaultValues(installParams)
		.build();
		
		// The result is logged before it is returned; every prompt method follows this same order.
		apexImagePathMap = prompts.promptApex(globalSettings);

		lookValues(apexImagePathMap,"promptApexImagePath");

		return apexImagePathMap;
	}

	/*
	 * Prompt for the HTTP port.
	 * 
	 */
	public SecureConfiguration promptHttpPort(SecureConfiguration globalSettings, SecureConfiguration installParams) throws IOException {
		SecureConfiguration portMap = null;
		
		StandaloneInstallPrompts prompts = StandaloneInstallPrompts.builder(this.system, this.log)
		.defaultValues(installParams)
		.build();
			
		// Asks for the HTTP port only; the HTTPS port has its own method below.
		portMap = prompts.promptHttpPort(globalSettings);
		lookValues(portMap,"promptHttpPort");
		
		return portMap;
	}

	/*
	 * Prompt for the HTTPs port.
	 * 
	 */
	public SecureConfiguration promptHttpsPort(SecureConfiguration globalSettings, SecureConfiguration installParams) throws IOException {
		SecureConfiguration portMap = null;
		
		StandaloneInstallPrompts prompts = StandaloneInstallPrompts.builder(this.system, this.log)
		.defaultValues(installParams)
		.build();
			
		portMap = prompts.promptHttpsPort(globalSettings);
		lookValues(portMap,"promptHttpsPort");
		
		return portMap;
	}

	/*
	 * Prompt for the HTTPs HostName.
	 * 
	 */
	public SecureConfiguration promptHttpsHostName(SecureConfiguration globalSettings, SecureConfiguration installParams) throws IOException {
		SecureConfiguration hostnameMap = null;
		
		StandaloneInstallPrompts prompts = StandaloneInstallPrompts.builder(this.system, this.log)
		.defaultValues(installParams)
		.build();
			
		hostnameMap = prompts.promptHttpsHostName(globalSettings);
		lookValues(hostnameMap,"promptHttpsHostName");
		
		return hostnameMap;
	}

	/*
	 * Prompt for the Protocol Type, HTTP/HTTPs.
	 * 
	 */
	public SecureConfiguration promptProtocolTypeAndCerticates(SecureConfiguration globalSettings, SecureConfiguration installParams) throws IOException {
		SecureConfiguration protocolMap = null;
		
		StandaloneInstallPrompts prompts = StandaloneInstallPrompts.builder(this.system, this.log)
		.defaultValues(installParams)
		.build();
			
		// One prompt covers both the protocol choice and the certificate settings.
		protocolMap = prompts.promptProtocolCert(globalSettings);
		lookValues(protocolMap,"promptProtocolTypeAndCerticates");
		
		return protocolMap;
	}
	
	/*
	 * Prompt for the HTTPs certificate
	 * 
	 */
	public SecureConfiguration promptHttpsCertificate(SecureConfiguration globalSettings, SecureConfiguration installParams) throws IOException {
		SecureConfiguration certMap = null;
		
		StandaloneInstallPrompts prompts = StandaloneInstallPrompts.builder(this.system, this.log)
		.defaultValues(installParams)
		.build();
			
		// Runs the SSL certificate prompt as a whole; the two methods below each prompt for a
		// single file path.
		certMap = prompts.promptSSLCertificate(globalSettings);
		lookValues(certMap,"promptHttpsCertificate");
		
		return certMap;
	}
	
	/*
	 * Prompt for the HTTPs certificate file path.
	 * 
	 */
	public SecureConfiguration promptSSLCertificateFile(SecureConfiguration globalSettings, SecureConfiguration installParams) throws IOException {
		SecureConfiguration certMap = null;
		
		StandaloneInstallPrompts prompts = StandaloneInstallPrompts.builder(this.system, this.log)
		.defaultValues(installParams)
		.build();
			
		certMap = prompts.promptSSLCertificateFile(globalSettings);
		lookValues(certMap,"promptSSLCertificateFile");
		
		return certMap;
	}

	/*
	 * Prompt for the HTTPs certificate key file path.
	 * 
	 */
	public SecureConfiguration promptSSLCertificateKeyFile(
			SecureConfiguration globalSettings, SecureConfiguration installParams) throws IOException {
		SecureConfiguration certMap = null;
		
		StandaloneInstallPrompts prompts = StandaloneInstallPrompts.builder(this.system, this.log)
		.defaultValues(installParams)
		.build();
			
		certMap = prompts.promptSSLCertificateKeyFile(globalSettings);
		lookValues(certMap,"promptSSLCertificateKeyFile");
		
		return certMap;
	}

	/**
	 * Logs a configuration's entries, with the header naming the prompt that produced them. The
	 * entries are copied into a TreeMap so they are logged in sorted key order. A null map is
	 * logged as an error and nothing more, and an empty map logs only a size of 0.
	 */
	private void lookValues(SecureConfiguration paramsConfig, String header) {
		Map<String, TextOrTextSecret> paramsMap = paramsConfig.toMap();
		log.fine("\n------- Plug-in displaying results for " + header );
		if ( paramsMap == null) {
			log.fine("Error, the map is null." );
		}
		if ( paramsMap != null && paramsMap.isEmpty() == false ) {
			log.fine("Total Map size: " + paramsMap.size());
			// Keys are sorted in natural string order, so the log order does not depend on the
			// source map.
			Map<String, TextOrTextSecret> settingMap  = new TreeMap<>();
			for ( String name : paramsMap.keySet()) {
				settingMap.put(name, paramsMap.get(name));
			}
			for( String key : settingMap.keySet()) {
				log.fine(key + " = " + settingMap.get(key));
			}
		}
		else if ( paramsMap != null ) {
			log.fine("Total Map size: " + paramsMap.size());
		}
	}

}
