package oracle.dbtools.rest.resource.modules.xml;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.PrimitiveTypes;

/**
 * One entry read from a META-INF/manifest.json resource, naming the modules, privileges and
 * built-in resource paths it contributes when enabled.
 */
public class StaticManifest {

    private final String                enablePropertyName;
    private final Set<String>           modules;
    private final Set<String>           privileges;
    private final Set<String>           builtInResourcePaths;

    /**
     * Jackson builds instances only through this constructor; any set that is absent from the JSON
     * stays null here.
     */
    @JsonCreator
    private StaticManifest(
            @JsonProperty( "enablePropertyName" ) final String enablePropertyName,
            @JsonProperty( "modules" ) final Set<String> modules,
            @JsonProperty( "privileges" ) final Set<String> privileges,
            @JsonProperty( "builtInResourcePaths" ) final Set<String> builtInResourcePaths) {
        super();
        this.enablePropertyName  = enablePropertyName;
        this.modules             = modules;
        this.privileges          = privileges;
        this.builtInResourcePaths = builtInResourcePaths;
    }

    /**
     * Returns true if this {@link StaticManifest} is enabled.
     * <p>
     * A {@link StaticManifest} is enabled if: <blockquote>
     * <ol>
     * <li>It does not declare an enablePropertyName (implying it's always
     * enabled), or</li>
     * <li>The {@link SecureConfiguration} contains the <em>enable property</em>
     * declared by <code>enablePropertyName</code> <em>AND</em> the value of that
     * property evaluates to true</li>
     * </ol>
     * </blockquote>
     *
     * @param conf
     *            configuration to read the enable property from
     *
     * @return true if this {@link StaticManifest} is enabled
     */
    boolean isEnabled( final SecureConfiguration conf ) {
        if( null == enablePropertyName )
            return true;
        // A missing property defaults to "false", so a manifest that names an enable property
        // stays disabled until that property is set to a true value.
        return PrimitiveTypes.<Boolean>valueOf(conf.get(enablePropertyName, "false"), Boolean.class);
    }

    Set<String> modules() {
        return modules;
    }

    Set<String> privileges() {
        return privileges;
    }

    Set<String> builtInResourcePaths() {
        return builtInResourcePaths;
    }

    /**
     * Each call builds a fresh mapper, and the stream is left open for the caller to close.
     */
    static StaticManifest read(InputStream in)
            throws IOException {
        return mapper().readValue( in, StaticManifest.class );
    }

    private static ObjectMapper mapper() {
        final ObjectMapper mapper = new ObjectMapper();
        // Snake case applies only to properties without an explicit name; the constructor
        // parameters name theirs, so the JSON keys stay as written in the annotations.
        mapper.setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
        return mapper;
    }

}
