/*
 * Rewrites a JSON schema given as text into a reshaped schema and streams the result to a
 * JSONWriter. The input is parsed with jakarta.json. The root name comes from "title" or
 * "sqlObjectName", and processSqlProperties then walks each property. oneOf lists are merged into
 * an extendedType array. Scalars go through handleScalar to DVTypes, objects recurse through
 * handleComplex, and arrays go through processSqlItems. Columns named in primaryKeys get an
 * "x-ords-primary-key" marker, and a synthetic _metadata column can be added at the top level.
 * Every startObject must be paired with an endObject, so each branch opens and closes its own
 * nesting.
 */
package oracle.dbtools.rest.metadata.catalog.swagger.processors;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.rest.metadata.catalog.swagger.OpenAPIException;
import oracle.dbtools.rest.metadata.catalog.swagger.types.DVTypes;

public class DualityViewsSchemaProcessor {

  /**
   * Used only by transform, to create a writer over its buffer.
   */
  private final JSONStreams jsonStreams;
  private final DVTypes dvTypes;
  
  @Inject
  public DualityViewsSchemaProcessor(JSONStreams jsonStreams) {
    this.jsonStreams = jsonStreams;
    this.dvTypes = new DVTypes();
  }
  
  public DualityViewsSchemaProcessor() {
    jsonStreams = new JSONStreamsProvider();
    this.dvTypes = new DVTypes();
  }
  
  public String transform(String inputRawJSON) throws IOException {
    return transform(inputRawJSON, false, null);
  }

  public String transform(String inputRawJSON, boolean includeVirtualColumns) throws IOException {
    return transform(inputRawJSON, includeVirtualColumns, null);
  }

  /**
   * Output goes to an in-memory buffer. flush is needed before toString so that all written text
   * has reached the buffer.
   */
  public String transform(String inputRawJSON, boolean includeVirtualColumns, List<String> primaryKeys) throws IOException {
      String transformedJSON = "";
      final OutputStream os = new ByteArrayOutputStream();
      JSONWriter json = jsonStreams.jsonWriter(os);
      append(inputRawJSON, json, includeVirtualColumns, primaryKeys);
      json.flush();
      transformedJSON = os.toString();
      return transformedJSON;
  }
  
  /**
   * Writes {"<title>": {"properties": {...}}}. For example
   * {"title":"EMP","properties":{"id":{"extendedType":"number"}}} gives
   * {"EMP":{"properties":{"id":<DVTypes output>}}}. Nothing is written for null or empty input.
   */
  public void append(String inputRawJSON, JSONWriter json, boolean includeVirtualColumns, List<String> primaryKeys) {
    if (inputRawJSON == null || "".equals(inputRawJSON)) return;
    JsonReader reader = toJSON(inputRawJSON);
    JsonObject rootObject = reader.readObject();
    
    json.startObject();
    processSqlIdentifiers(rootObject, json);
    json.startObject();
    processSqlProperties(rootObject, json, includeVirtualColumns, primaryKeys);
    json.endObject();    
    json.endObject();
  }
  
  public String append(final String identifier, String inputRawJSON, final JSONWriter json) {
    return append(identifier, inputRawJSON, json, false, null);
  }

  public String append(final String identifier, String inputRawJSON, final JSONWriter json, boolean includeVirtualColumns) {
    return append(identifier, inputRawJSON, json, includeVirtualColumns, null);
  }

  /**
   * Writes into an object the caller has already opened, under the caller's identifier, and
   * ignores the schema's title. It returns "" when nothing was written, so the caller can tell
   * that case apart.
   */
  public String append(final String identifier, String inputRawJSON, final JSONWriter json, boolean includeVirtualColumns, List<String> primaryKeys) {
    if (inputRawJSON == null || "".equals(inputRawJSON)) return "";
    
    JsonReader reader = toJSON(inputRawJSON);
    JsonObject rootObject = reader.readObject();
    
    json.propertyName(identifier);
    json.startObject();
    processSqlProperties(rootObject, json, includeVirtualColumns, primaryKeys);
    json.endObject(); 
    return identifier;
  }
  
  private void processSqlIdentifiers(JsonObject root, JSONWriter json) {
    String identifier = getStringProperty(root, SQL_OBJECT_IDENTIFIER);
    // "title" is preferred, and "sqlObjectName" is used only when title is absent. The bare
    // string value is used, so the written name has no JSON quotes.
    identifier = "".equals(identifier)?getStringProperty(root, LEGACY_SQL_OBJECT_IDENTIFIER):identifier;
    // Both keys missing or empty leaves the name empty, which stops the whole transform with an
    // exception.
    boolean valid = areParamsValid(identifier);
    if (!valid) throw OpenAPIException.invalidJSONSchemaSQLObjectName();
    json.propertyName(identifier);
  }
  
  /**
   * A missing "properties" object is an error here at every nesting level, not only at the root.
   */
  private void processSqlProperties(JsonObject root, JSONWriter json, boolean includeVirtualColumns, List<String> primaryKeys) {
    JsonObject propertiesObject = root.getJsonObject(PROPERTIES_NAME);
    if (propertiesObject == null) throw OpenAPIException.invalidJSONSchemaPropertiesProperty();
    Set<String> propertyKeys = propertiesObject.keySet();
    
    // Records whether the schema already has _metadata, so the synthetic one is not added a second
    // time.
    Boolean hasDBProvidedVirtualColumns = false;
    
    json.propertyName(PROPERTIES_NAME);
    json.startObject();
    for (String property : propertyKeys) {    	
      Boolean isdbProvidedVC = false;
      if ("_metadata".equalsIgnoreCase(property)) {
        isdbProvidedVC = true;
        hasDBProvidedVirtualColumns = true;
      }
      
      // dbPrimaryKey is left out of the output entirely.
      if ("dbPrimaryKey".equalsIgnoreCase(property)) continue;
      
      JsonObject jsonObject = propertiesObject.getJsonObject(property);
      final boolean hasOneOf = jsonObject.containsKey(ONEOF_IDENTIFIER);
      // Merging first lets isScalarProperty see the combined extendedType, so a oneOf column is
      // handled as a scalar.
      jsonObject = hasOneOf?mutateOneOfProperties(jsonObject):jsonObject;
      
      if (isScalarProperty(jsonObject)) {  // property in this case is the name of the column
        handleScalar(property, jsonObject, json, primaryKeys);
      } else {
        // Only a non-scalar _metadata takes this path; a scalar one is handled like any other
        // column.
        if (isdbProvidedVC) {
          processDBVirtualColumns(property, jsonObject, json);
        } else {
          // Nested objects get includeVirtualColumns false, and arrays below them pass that false
          // on, so the synthetic _metadata can only appear at the top level.
          handleComplex(property, jsonObject, json, false, primaryKeys);
        }
      }
    }

    // Add virtual columns when the schema did not already provide them.
    if (!hasDBProvidedVirtualColumns && includeVirtualColumns) {
      processVirtualColumns(json);
    }
    json.endObject();
  }
  
  /**
   * Treats each key of the _metadata object as a column schema and writes "_metadata":
   * {"properties": {...}}. No primary-key list is passed, so these columns are never marked as
   * keys.
   */
  private void processDBVirtualColumns(String propertyName, JsonObject root, JSONWriter json ) {
    json.propertyName(propertyName);
    json.startObject();
    json.propertyName(PROPERTIES_NAME);
    json.startObject();
    Set<String> propertyColumns = root.keySet();
    for (String propertyColumn : propertyColumns) {
      JsonObject jsonObject = root.getJsonObject(propertyColumn);
      handleScalar(propertyColumn, jsonObject, json, null);
    }
    json.endObject();
    json.endObject();
  }

  /**
   * Writes "_metadata": {"properties": {"etag": {"type":"string"}, "asof": {"type":"string"}}}.
   */
  private void processVirtualColumns(JSONWriter json) {
    json.propertyName("_metadata");
    json.startObject();
    json.propertyName(PROPERTIES_NAME);
    json.startObject();
    json.propertyName("etag");
    json.startObject();
    json.property(PROPERTY_TYPE, "string");
    json.endObject();
    json.propertyName("asof");
    json.startObject();
    json.property(PROPERTY_TYPE, "string");
    json.endObject();
    json.endObject();
    json.endObject();
  }

  /**
   * Without "items" nothing is written, so the array schema keeps only its type. Items are handled
   * with a null name, so their content goes straight into the "items" object.
   */
  private void processSqlItems(JsonObject root, JSONWriter json, boolean includeVirtualColumns, List<String> primaryKeys ) {
    JsonObject itemsObject = root.getJsonObject(ITEMS_IDENTIFIER);
    if (itemsObject == null) return;
    
    json.propertyName(ITEMS_IDENTIFIER);
    json.startObject();
    
    if (isScalarProperty(itemsObject)) {
      handleScalar(null, itemsObject, json, primaryKeys);
    } else {
      handleComplex(null, itemsObject, json, includeVirtualColumns, primaryKeys);
    }
    
    json.endObject();
  }
  
  /**
   * True if any string element equals "null", ignoring case; elements that are not strings are
   * skipped.
   */
  private boolean isNullable( JsonArray dbTypes ) {
    boolean nullable = false;
    for (int i = 0; i < dbTypes.size(); i++) {
      JsonValue item = dbTypes.get(i);
      if (JsonValue.ValueType.STRING.equals(item.getValueType())) {
        JsonString stringValue = (JsonString)item;
        String candidateValue = stringValue.getString();
        if ("null".equalsIgnoreCase(candidateValue)) {
          nullable = true;
          break;
        }
      }
    }
    return nullable;
  }

  /**
   * An array of exactly two entries that includes "null" means one real type plus null. For
   * example ["number","null"] is written as a single nullable number with no anyOf, while
   * ["number","string","null"] gives {"anyOf":[number, string]}.
   */
  static final Integer MIN_ITEMS_WITH_NULL = 2;  
  /**
   * extendedType takes precedence over type when both are present.
   */
  private JsonValue getExtendedType(JsonObject jsonObject) {
    JsonValue value = null;
    if (jsonObject.containsKey(PROPERTY_EXTENDED_TYPE)) {
      value = jsonObject.get(PROPERTY_EXTENDED_TYPE);
    } else {
      value = jsonObject.get(PROPERTY_TYPE);
    }
    return value;
  }
  
  private void handleScalar(String propertyName, JsonObject jsonObject, JSONWriter json, List<String> primaryKeys) {
    JsonValue extendedValue = getExtendedType(jsonObject);
    // Matching is by exact column name; a null list marks nothing.
    Boolean isPrimaryKey = (primaryKeys != null) && primaryKeys.contains(propertyName);
    // A plain string type is written once and is not marked nullable.
    if (JsonValue.ValueType.STRING.equals(extendedValue.getValueType())) {
      JsonString singleScalarValue = (JsonString)extendedValue;
      String rawType = singleScalarValue.getString();
      writePropertyIfExists(propertyName, json);
      writeValue(rawType, json, jsonObject, isPrimaryKey, false);
    } else if (JsonValue.ValueType.ARRAY.equals(extendedValue.getValueType())) {
      JsonArray dbTypes = (JsonArray)extendedValue;
      boolean isNullable = isNullable(dbTypes);
      boolean flattenNulls = isNullable && dbTypes.size() == MIN_ITEMS_WITH_NULL;
      
      writePropertyIfExists(propertyName, json);
      
      if (!flattenNulls) {
        json.startObject();
      }

      // When flattened, the primary-key marker is left to the single written type, since no
      // object is opened here.
      if (isPrimaryKey && !flattenNulls) {
        json.property("x-ords-primary-key", "true");
      }
      
      if (!flattenNulls) {
        json.propertyName(ANYOF_IDENTIFIER);
        json.startArray();
      }
      
      for (int i = 0; i < dbTypes.size(); i++) {
        JsonValue item = dbTypes.get(i);
        if (JsonValue.ValueType.STRING.equals(item.getValueType())) {
          JsonString stringValue = (JsonString)item;
          String candidateValue = stringValue.getString();
          if (!"null".equalsIgnoreCase(candidateValue)) {
            writeValue( candidateValue, json, jsonObject, flattenNulls && isPrimaryKey, isNullable );  // isPrimary key is only passed when flattened, otherwise it's already set above
          }
        }
      }
      
      if (!flattenNulls) {
        json.endArray();
        json.endObject();
      }
      
      
      
    } else {
      // Reached when the type value is neither a string nor an array, such as a number or an
      // object.
      throw OpenAPIException.invalidJSONSchemaExtendedType();
    }
  }
  
  /**
   * Items of an array reach this with a null name, because they sit directly inside the "items"
   * object.
   */
  private void writePropertyIfExists(String propertyName, JSONWriter json) {
    if (propertyName == null || "".equals(propertyName)) return;
    json.propertyName(propertyName);
  }
  
  /**
   * DVTypes decides how each type is rendered, including how the key and nullable flags appear.
   */
  private void writeValue(String rawType, JSONWriter json, JsonObject extendedPropertiesObject, Boolean isPrimaryKey, Boolean isNullable) {
    dvTypes.handleComplexOutType(json, rawType, extendedPropertiesObject, isPrimaryKey, isNullable );
  }
  
  /**
   * A missing type means "", and such a value is written as {"description":"JSON"} with an
   * optional key marker. A string type other than object or array writes nothing here.
   */
  private void handleComplex(String propertyName, JsonObject jsonObject, JSONWriter json, boolean includeVirtualColumns, List<String> primaryKeys) {
    String rawType = "";
    if (jsonObject.containsKey(PROPERTY_TYPE)) {
      rawType = jsonObject.getString(PROPERTY_TYPE);
    }
    boolean isObject = OBJECT_IDENTIFIER.equalsIgnoreCase(rawType);
    boolean isArray = ARRAY_IDENTIFIER.equalsIgnoreCase(rawType);
    boolean isCustomJSON = "".equals(rawType);
    
    if (isObject) {
      // A null name means array items, so the object's properties are written straight into
      // "items", with no wrapper and no "type":"object".
      if (propertyName != null) {
        writePropertyIfExists(propertyName, json);
        json.startObject();
        json.property(PROPERTY_TYPE, OBJECT_IDENTIFIER);
      }
      processSqlProperties(jsonObject, json, includeVirtualColumns, primaryKeys);  // be aware, this can also be a subordinate object to another object. 
      if (propertyName != null) {
        json.endObject();
      }
    } else if (isArray) {
      writePropertyIfExists(propertyName, json);
      json.startObject();
      json.property(PROPERTY_TYPE, ARRAY_IDENTIFIER);
      processSqlItems(jsonObject, json, includeVirtualColumns, primaryKeys);  // process in the cases of a complex array
      json.endObject();
    } else if (isCustomJSON) {
      writePropertyIfExists(propertyName, json);
      json.startObject();
      if ((primaryKeys != null) && primaryKeys.contains(propertyName)) {
        json.property("x-ords-primary-key", "true");
      }
      json.property("description", "JSON");  // no rawType at this point
      json.endObject();
    }
  }
  
  /**
   * {"type":"string"} and {"extendedType":[...]} count as scalar. {"type":"object"},
   * {"type":"array"} and {} do not, and {} ends up as custom JSON.
   */
  private boolean isScalarProperty(JsonObject jsonObject) {
    boolean isScalar = false;
    boolean hasType = jsonObject.containsKey(PROPERTY_TYPE);
    JsonValue valueofType = jsonObject.get(PROPERTY_TYPE);
    
    // get returns null when the key is missing, so hasType must be checked before getValueType is
    // called.
    if (hasType && JsonValue.ValueType.STRING.equals(valueofType.getValueType())) {
      String typeValue = jsonObject.getString(PROPERTY_TYPE);
      boolean isObject = OBJECT_IDENTIFIER.equalsIgnoreCase(typeValue);
      boolean isArray = ARRAY_IDENTIFIER.equalsIgnoreCase(typeValue);
      if (!isObject && !isArray) {
        isScalar = true;
      }
    } else if (jsonObject.containsKey(PROPERTY_EXTENDED_TYPE)) {
      isScalar = true;
    }
    
    return isScalar;
  }
  
  /**
   * Returns "" for a missing key, and callers treat "" as absent.
   */
  private String getStringProperty(JsonObject object, String propertyName) {
    if (object.containsKey(propertyName)) {
      return object.getJsonString(propertyName).getString();
    } else {
      return "";  // not handling NULL
    }
  }
  
  private JsonReader toJSON(String json) {
    JsonReader reader = Json.createReader(new StringReader(json));
    return reader;
  }
  
  private boolean areParamsValid(String identifier) {
    boolean result = true;
    if (identifier == null || "".contentEquals(identifier)) result = false;
    return result;
  }

  /**
   * Keys read from the input schema and written to the output.
   */
  static final String SQL_OBJECT_IDENTIFIER = "title";
  static final String LEGACY_SQL_OBJECT_IDENTIFIER = "sqlObjectName";
  static final String PROPERTIES_NAME = "properties";
  static final String ONEOF_IDENTIFIER = "oneOf";
  static final String PROPERTY_TYPE = "type";
  static final String PROPERTY_EXTENDED_TYPE = "extendedType";
  static final String ITEMS_IDENTIFIER = "items";
  static final String ANYOF_IDENTIFIER = "anyOf";
  static final String OBJECT_IDENTIFIER = "object";
  static final String ARRAY_IDENTIFIER = "array";

  // Merges the oneOf entries into one object whose extendedType lists every alternative.
  private JsonObject mutateOneOfProperties(JsonObject jsonObject) {
    // For example
    // {"oneOf":[{"type":"string","extendedType":"string","maxLength":10},{"type":"null","extendedType":"null"}]}
    // becomes {"maxLength":10,"extendedType":["string","null"]}. That result is then treated as a
    // nullable string and flattened.
    JsonArray oneOfArray = jsonObject.getJsonArray(ONEOF_IDENTIFIER);
    JsonObjectBuilder jsonObjectBuilder = JSON_BUILDER.createObjectBuilder();
    JsonArrayBuilder synteticExtendedType = JSON_BUILDER.createArrayBuilder();
    for (int i = 0; i < oneOfArray.size(); ++i) {
        JsonObject oneOf = oneOfArray.getJsonObject(i);
        Set<String> keys = oneOf.keySet();
        // Each entry must have a string extendedType, or getString throws.
        String extendedType = oneOf.getString(PROPERTY_EXTENDED_TYPE);
        synteticExtendedType.add(extendedType);
        for (String key: keys) {
          if (!key.equals(PROPERTY_TYPE) && !key.equals(PROPERTY_EXTENDED_TYPE)) {
            // When two entries share a key, add replaces the earlier value, so the later entry
            // wins. Keys of the outer object other than oneOf do not carry over.
            jsonObjectBuilder.add(key, oneOf.get(key));
          }
        }
    }
    return jsonObjectBuilder.add(PROPERTY_EXTENDED_TYPE, synteticExtendedType.build()).build();
  }

  /**
   * A single factory with no configuration is shared by all instances.
   */
  private static final JsonBuilderFactory JSON_BUILDER = Json.createBuilderFactory(Collections.emptyMap());
}
