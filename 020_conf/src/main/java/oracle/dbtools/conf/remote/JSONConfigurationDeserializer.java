/*
 * Reads a JSON document into a JSONConfiguration. It accepts either an array of objects that each
 * hold a name and a value, or a single object whose field names are the property names. Every
 * value is read as text. Names that ConfigurationMap.isSecret flags are stored as a TextSecret
 * built from the value's characters, and all other names as plain strings. Any other top-level
 * shape, or an array element that is not an object, raises IllegalStateException.
 */
package oracle.dbtools.conf.remote;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import oracle.dbtools.common.util.SecretsUtil;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.TextSecret;

public class JSONConfigurationDeserializer extends StdDeserializer<JSONConfiguration> {

	private static final long serialVersionUID = 4329445178699227178L;

	/**
	 * Passes JSONConfiguration as the handled type to StdDeserializer.
	 */
	public JSONConfigurationDeserializer() {
		super(JSONConfiguration.class);
	}

	@Override
	public JSONConfiguration deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		ConfigurationMap.Builder settings = ConfigurationMap.builder();
		// The whole current value is read into a tree so that its shape can be checked before any
		// entry is read.
		JsonNode node = parser.readValueAsTree();
		if (node instanceof ArrayNode) {
			ArrayNode elements = (ArrayNode) node;
			for (int i = 0; i < elements.size(); i++) {
				JsonNode element = elements.get(i);
				if (element instanceof ObjectNode child) {
					// asText turns non-string values into text, so a value of 5 becomes "5".
					String name = child.get("name").asText();
					if (ConfigurationMap.isSecret(name)) {
						// A secret value is built from the character array of the text rather than
						// stored as a plain string entry.
						TextSecret secret = SecretsUtil.toTextSecret(child.get("value").asText().toCharArray(), true);
						settings.add(name, secret);
					} else {
						String value = child.get("value").asText();
						settings.add(name, value);
					}
				} else {
					// Array form accepts only objects; a bare string or number element stops the
					// whole read.
					throw new IllegalStateException();
				}
			}
		} else if (node instanceof ObjectNode) {
			// Object form: each field name is taken as the property name, and the field's value as
			// its value.
			Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
			while(fields.hasNext()) {
				Map.Entry<String, JsonNode> field = fields.next();
				String name = field.getKey();
				if (ConfigurationMap.isSecret(name)) {
					TextSecret secret = SecretsUtil.toTextSecret(field.getValue().asText().toCharArray(), true);
					settings.add(name, secret);
				} else {
					String value = field.getValue().asText();
					settings.add(name, value);
				}
			}
		} else {
			throw new IllegalStateException();
		}
		// settings.build() produces the map that the new JSONConfiguration wraps and delegates to.
		return new JSONConfiguration(settings.build());
	}

}
