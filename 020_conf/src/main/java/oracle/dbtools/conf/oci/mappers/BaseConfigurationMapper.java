package oracle.dbtools.conf.oci.mappers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.Objects;

import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.ocs.configuration.BaseConfig;
import oracle.dbtools.ocs.configuration.ConfigEnums;

/**
 * Abstract base class for mapping configuration objects to ConfigurationMap properties.
 * Provides common utility methods for advanced properties handling.
 *
 * @param <T> The type of configuration object this mapper handles
 */
public abstract class BaseConfigurationMapper<T extends BaseConfig> {
    
    /**
     * Maps the given configuration to a ConfigurationMap Builder.
     *
     * @param config The configuration object to map
     * @return A ConfigurationMap Builder with all applicable properties set
     */
    public abstract ConfigurationMap.Builder map(T config);
    
    /**
     * Converts an advanced properties object to ConfigurationMap properties.
     * Uses Jackson ObjectMapper to convert the object into a map; entries with null values are skipped.
     *
     * @param builder The ConfigurationMap Builder to add properties to
     * @param advancedProperties The advanced properties object
     * @param <P> The type of advanced properties
     */
    protected <P> void mapAdvancedProperties(ConfigurationMap.Builder builder, P advancedProperties) {
        // A null builder fails here even when there are no advanced properties to copy.
        Objects.requireNonNull(builder, "builder cannot be null");
        
        if (advancedProperties == null) {
            return;
        }
        
        // Jackson applies the same rules it uses for serialization, so property names, annotations
        // and getters of the advanced properties type decide the keys. Nested objects become maps
        // and are flattened with String.valueOf, not expanded into separate keys.
        Map<String, Object> propertyMap = OBJECT_MAPPER.convertValue(advancedProperties, new TypeReference<Map<String, Object>>() {});
        
        for (Map.Entry<String, Object> entry : propertyMap.entrySet()) {
            // A null value leaves any value already in the builder for that key in place instead
            // of clearing it.
            if (entry.getValue() != null) {
                builder.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }
    
    /**
     * Helper method to add an Action-based property.
     *
     * @param builder The ConfigurationMap Builder
     * @param key The configuration key
     * @param action The Action enum value
     */
    protected void addActionProperty(ConfigurationMap.Builder builder, String key, ConfigEnums.Action action) {
        // A null action adds nothing. Any action other than ENABLED maps to "false".
        if (action != null) {
            builder.add(key, String.valueOf(action == ConfigEnums.Action.ENABLED));
        }
    }

    // Shared ObjectMapper instance
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
}
