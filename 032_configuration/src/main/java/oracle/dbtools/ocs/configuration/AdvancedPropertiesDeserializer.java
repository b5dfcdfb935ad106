/*
 * Reads one JSON value into a fixed target class through a private Jackson mapper rather than the
 * mapper running the outer read, so the value is bound under this mapper's own settings. The
 * constructor stores the class and builds the mapper once. Each deserialize call then passes the
 * parser, at its current position, to that mapper.
 */
package oracle.dbtools.ocs.configuration;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.io.IOException;

public class AdvancedPropertiesDeserializer<T> extends JsonDeserializer<T> {
    private final ObjectMapper subObjectMapper;
    private final Class<T> clazz;
    public AdvancedPropertiesDeserializer(Class<T> clazz) {
        this.clazz = clazz;
        this.subObjectMapper = getObjectMapper();
    }

    /**
     * Matches enum values and property names without regard to letter case, and fails on any
     * property the target class does not have.
     */
    private static ObjectMapper getObjectMapper() {
        JsonMapper.Builder jsonBuilder = JsonMapper.builder()
                .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_ENUMS)
                .enable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES);
        return jsonBuilder.build();
    }
    @Override
    public T deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return subObjectMapper.readValue(p, clazz);
    }

}
