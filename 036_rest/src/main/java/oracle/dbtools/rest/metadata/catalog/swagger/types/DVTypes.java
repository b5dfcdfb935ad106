/*
 * Writes one JSON object per value of a duality view schema. The extended type is lower cased and
 * matched against a fixed set of names. The primary key mark, the type and format, an optional
 * length limit and the nullable flag are written in that order into the caller's JSON writer.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.types;

import java.util.Locale;

import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * The extended types of the JSON schema of a duality view as OpenAPI schemas: numbers and
 * integers, booleans, dates and timestamps as date-time strings, binary values as byte strings,
 * and other types as strings, with their length limit when the schema gives one.
 */
public class DVTypes {

	/**
	 * Writes the schema of a value of the type, marked as a primary key or as nullable when it is.
	 */
	public void handleComplexOutType(JSONWriter json, String rawType, JsonObject extendedProperties,
			Boolean isPrimaryKey, Boolean isNullable) {
		json.startObject();
		// The primary key mark is written as the text true, while nullable below is written as a
		// JSON boolean.
		if (Boolean.TRUE.equals(isPrimaryKey)) {
			json.property("x-ords-primary-key", "true");
		}
		// A null type becomes empty text and so takes the string branch.
		String type = rawType == null ? "" : rawType.toLowerCase(Locale.ROOT);
		switch (type) {
		case "number":
		case "double":
		case "float":
			json.property("type", "number");
			break;
		case "integer":
			json.property("type", "integer");
			break;
		case "boolean":
			json.property("type", "boolean");
			break;
		case "date":
		case "timestamp":
		case "timestamp with time zone":
			json.property("type", "string");
			json.property("format", "date-time");
			break;
		case "binary":
			json.property("type", "string");
			json.property("format", "byte");
			break;
		default:
			json.property("type", "string");
			// Only types that fall to the string branch carry maxLength; a schema maxLength of 20
			// gives type string with maxLength 20, and a value that is not a number is left out.
			JsonValue maxLength = extendedProperties == null ? null : extendedProperties.get("maxLength");
			if (maxLength instanceof JsonNumber) {
				json.propertyName("maxLength");
				json.value(((JsonNumber) maxLength).longValue());
			}
			break;
		}
		if (Boolean.TRUE.equals(isNullable)) {
			json.propertyName("nullable");
			json.value(true);
		}
		json.endObject();
	}
}
