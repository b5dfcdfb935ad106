/*
 * Finds the OCI config file and loads every profile section in it into a map keyed by profile
 * name. The constructor resolves the file, either from an explicit path or from the default,
 * environment and fallback locations, and hands it to loadProfiles. loadProfiles scans for section
 * headers and builds one OCIProfile per header. listProfiles and getProfile then read that map.
 */
package oracle.dbtools.core.oci;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class OCIProfiles {

	/**
	 * Filled once in the constructor; if any profile fails to build, the whole construction fails.
	 */
	private final Map<String, OCIProfile> profiles;
	
	// Config file locations: the default one first, then the environment
	// variable or the fallback location.
	private static final String DEFAULT_CONFIG_LOCATION = "~/.oci/config";
	private static final String CONFIG_ENV_VARIABLE = "OCI_CONFIG_FILE";
	private static final String FALLBACK_CONFIG_LOCATION = "~/.oraclebmc/config";
	
	public static Builder builder () {
		return new Builder();
	}

	public static final class Builder {

		private String configPath;

		private Builder () {
		}

		public Builder configPath ( String path ) {
			this.configPath = path;
			return this;
		}

		public OCIProfiles build () throws IOException {
			return new OCIProfiles( this );
		}

	}

	private OCIProfiles ( Builder builder ) throws IOException {
		String path = builder.configPath;
		Path configFile = null;
		if ( path == null ) {
			// Use default location.
			Path defaultLocation = Path.of( expandHome( DEFAULT_CONFIG_LOCATION ) );
	        if ( Files.isRegularFile( defaultLocation ) ) {
	            configFile = defaultLocation;
	        }

            // If we did not pick the default location, read the environment
            // variable to see if is set.
            if ( configFile == null ) {
            	// Environment variable OCI_CONFIG_FILE.
                String overide = System.getenv( CONFIG_ENV_VARIABLE );
                // A variable that is unset, empty or only whitespace falls back to the second
                // home-relative location.
                if ( overide == null || overide.trim().isEmpty() ) {
                    overide = FALLBACK_CONFIG_LOCATION;
                }
    			Path overideLocation = Path.of( expandHome( overide ) );
    	        if ( Files.isRegularFile( overideLocation ) ) {
    	            configFile = overideLocation;
    	        }
            }
            if ( configFile == null ) {
				throw new IOException( Messages.getString("PROFILES_ERROR_NO_CONFIG_FILES" ) );
            }
		} else {
			// An explicit path gets the same home expansion but no fallback: if it is not a
			// regular file, loading stops with an IOException.
			configFile = Path.of( expandHome( path ) );
			if ( ! Files.isRegularFile( configFile ) ) {
				throw new IOException( Messages.format( "PROFILES_ERROR_BAD_CONFIG_LOCATION", configFile ) );
			}
		}
		profiles = loadProfiles( configFile );
	}
	
	public Collection<String> listProfiles () {
		// Returns the key set of the loaded map, which holds exactly the header names found in the
		// file.
		return profiles.keySet();
	}

	public OCIProfile getProfile ( String profileName ) {
		// Returns null for a name that had no section header.
		return profiles.get( profileName );
	}

	private Map<String, OCIProfile> loadProfiles ( Path configFile ) throws IOException {
		final Set<String> profiles = new HashSet<>();
		try ( final BufferedReader r = Files.newBufferedReader( configFile, StandardCharsets.UTF_8 ); ) {
			String line = null;
			while ( ( line = r.readLine() ) != null ) {
				String trimmedLine = line.trim();
				// A trimmed line such as "[ dev ]" counts as a header and yields the profile
				// "dev". Repeated headers collapse into one entry in the set.
				if ( trimmedLine.startsWith( "[" ) && trimmedLine.endsWith( "]" ) ) {
					final String profile = trimmedLine.substring( 1, trimmedLine.length() - 1 ).trim();
					profiles.add( profile );
				}
			}
		}

		try {
			return profiles.stream().collect( Collectors.toMap( Function.identity(), p -> {
				try {
					return OCIProfile.builder().configFile( configFile ).profileName( p ).build();
				} catch ( IOException e ) {
					// The builder's checked IOException cannot leave the lambda, so it is wrapped
					// to get out and unwrapped just below.
					throw new UncheckedIOException( e );
				}
			} ) );
		} catch ( UncheckedIOException e ) {
			throw e.getCause();
		}
	}
	
	/**
	 * Replace a path starting with ~/ if present with home
	 * @param path string file reference
	 * @return expanded ref
	 */
	private static String expandHome( String path ) {
		char sep = File.separatorChar;
		return !path.startsWith( "~/" ) && !path.startsWith( "~\\" ) ? 
				path: 
					System.getProperty( "user.home" )+((sep != '/') ? path.substring(1).replace( '/', sep ):path.substring(1));
	}

}
