/*
 * Loads JSON data into a PropertiesObject. Both transformToObject overloads parse a JSON object
 * and pass it to processProperties. That method maps each key to an internal property name and
 * decodes it, then picks how to treat the value from the property's declared data type. It can set
 * the value raw or decoded, recurse into a nested PropertiesObject, or hand an array to
 * processArray, which builds child objects for collections. Once all entries are handled, a
 * PropsVarsSynch target copies its properties to variables, and then the target is validated.
 * Static helpers strip quotes from JSON text and turn arrays of objects into lists of key-sorted
 * string maps.
 */
package oracle.dbtools.crest.model.scheduling;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.dbtools.crest.model.PropertiesObject;
import oracle.dbtools.crest.util.string.StringUtilities;

public class JSONToPropertiesObject {
    
	public static final String EMPTY_STR = "";
	/**
	 * Property data type whose values are set without decoding.
	 */
	public static final String DATA_TYPE_JSON_OBJECT = "JsonObject";

	/**
	 * Prints a sample NLS settings string after encoding it, then prints the decoded form of that
	 * encoding.
	 */
	public static void main(String[] args) {
	   String json1 = "{\r\n" + 
			    "\"owner\":\"SCHED_DEMO_USER\",\r\n" + 
			    "\"job_name\":\"RAND_EXEC_HOUR0_20_40\",\r\n" + 
			    "\"job_style\":\"REGULAR\",\r\n" + 
			    "\"program_owner\":\"SCHED_DEMO_USER\",\r\n" + 
			    "\"program_name\":\"RANDOM_EXEC_TIME\",\r\n" + 
			    "\"schedule_type\":\"CALENDAR\",\r\n" + 
			    "\"start_date\":\"2021-09-09T09:32:05Z\",\r\n" + 
			    "\"repeat_interval\":\"freq=hourly;byminute=0,20,40\",\r\n" + 
			    "\"job_class\":\"DEFAULT_JOB_CLASS\",\r\n" + 
			    "\"enabled\":\"TRUE\",\r\n" + 
			    "\"auto_drop\":\"FALSE\",\r\n" + 
			    "\"job_priority\":\"3\",\r\n" + 
			    "\"store_output\":\"TRUE\",\r\n" + 
			    "\"stop_on_window_close\":\"FALSE\",\r\n" + 
			    "\"instance_stickiness\":\"TRUE\",\r\n" + 
			    "\"nls_env\":\"NLS_LANGUAGE=&apos;AMERICAN&apos; NLS_TERRITORY=&apos;AMERICA&apos; NLS_CURRENCY=&apos;$&apos; NLS_ISO_CURRENCY=&apos;AMERICA&apos; NLS_NUMERIC_CHARACTERS=&apos;.,&apos; NLS_CALENDAR=&apos;GREGORIAN&apos; NLS_DATE_FORMAT=&apos;DD-MON-RR&apos; NLS_DATE_LANGUAGE=&apos;AMERICAN&apos; NLS_SORT=&apos;BINARY&apos; NLS_TIME_FORMAT=&apos;HH.MI.SSXFF AM&apos; NLS_TIMESTAMP_FORMAT=&apos;DD-MON-RR HH.MI.SSXFF AM&apos; NLS_TIME_TZ_FORMAT=&apos;HH.MI.SSXFF AM TZR&apos; NLS_TIMESTAMP_TZ_FORMAT=&apos;DD-MON-RR HH.MI.SSXFF AM TZR&apos; NLS_DUAL_CURRENCY=&apos;$&apos; NLS_COMP=&apos;BINARY&apos; NLS_LENGTH_SEMANTICS=&apos;BYTE&apos; NLS_NCHAR_CONV_EXCP=&apos;FALSE&apos;\",\r\n" + 
			    "\"allow_runs_in_restricted_mode\":\"FALSE\",\r\n" + 
			    "\"comments\":\"starting hourly on minute 0,20,40\",\r\n" + 
			    "\"restartable\":\"FALSE\",\r\n" + 
			    "\"has_constraints\":\"FALSE\",\r\n" + 
			    "\"fail_on_script_error\":\"FALSE\",\r\n" + 
			    "\"parallel_instances\":\"FALSE\"\r\n" + 
			    "}";

	   String nls = "NLS_LANGUAGE='AMERICAN' NLS_TERRITORY='AMERICA' NLS_CURRENCY='$' NLS_ISO_CURRENCY='AMERICA' NLS_NUMERIC_CHARACTERS='.,' NLS_CALENDAR='GREGORIAN' NLS_DATE_FORMAT='DD-MON-RR' NLS_DATE_LANGUAGE='AMERICAN' NLS_SORT='BINARY' NLS_TIME_FORMAT='HH.MI.SSXFF AM' NLS_TIMESTAMP_FORMAT='DD-MON-RR HH.MI.SSXFF AM' NLS_TIME_TZ_FORMAT='HH.MI.SSXFF AM TZR' NLS_TIMESTAMP_TZ_FORMAT='DD-MON-RR HH.MI.SSXFF AM TZR' NLS_DUAL_CURRENCY='$' NLS_COMP='BINARY' NLS_LENGTH_SEMANTICS='BYTE' NLS_NCHAR_CONV_EXCP='FALSE'";
	   String enc = StringUtilities.encodeAttributeValueJSON(nls);
	   System.out.println(enc);

	   System.out.println(StringUtilities.decodeAttributeValueJSON(enc));
	}

	/**
	  Extract properties from JSON to the target object
	  @param object  PropertiesObject to load with properties from JSON
	  @param stream  InputStream for JSON read stream
	 */
	public void transformToObject(PropertiesObject object, InputStream stream) {
		JsonObject jdoc = null;
		try {
			// Any failure while reading or parsing is swallowed, so a stream that is not a JSON
			// object leaves the target unchanged.
			jdoc = Json.createReader(stream).readObject();
			processProperties(object, jdoc);
		} catch (Exception e) {//Not Json stream
		}
	}

	/**
	  Extract properties from JSON string to the target object
	  @param object  PropertiesObject to load with properties from JSON
	  @param json    String from where JSON is to be extracted
	 */
	public void transformToObject(PropertiesObject object, String json) {
		JsonObject jdoc = null;
		// Unlike the stream overload, parse errors here reach the caller. The text is read as
		// UTF-8 bytes.
		InputStream stream = new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
		jdoc = Json.createReader(stream).readObject();
		processProperties(object, jdoc);
	}

	/**
	 * Entries are handled in the JSON object's own order, and a key with no internal mapping is
	 * used as given. An error prints its stack trace and ends the walk, so properties set before
	 * it stay set and validate is not called.
	 */
	public void processProperties(PropertiesObject obj, JsonObject pmElement) {
		try {
			if (pmElement == null)
				return;

			String key, name, evalue, datatype;
			for (Map.Entry<String, JsonValue> entry : pmElement.entrySet()) {
				key = entry.getKey();
				name = obj.getInternalPropertyName(key);
				if (name == null)
					name = key;

				JsonValue val = entry.getValue();
				JsonValue.ValueType type = val.getValueType();
				datatype = obj.getPropertyDataType(name);

				// A JSON null clears the property by setting null, before any data type check is
				// made.
				if (JsonValue.NULL.equals(val)) {
					obj.setProperty(StringUtilities.decodeAttributeValueJSON(name), null);
					continue;
				}

				if (type.equals(JsonValue.ValueType.ARRAY) && val instanceof JsonArray) {
					processArray(obj, name, (JsonArray) val);
					continue;// skip small common part below
				}

				//  expecting name value pair
				evalue = getString(val);

				// Entries whose name is empty are skipped. For example, a number 3 arrives here as
				// the text 3, and a string "abc" arrives as abc.
				if (name != null && evalue != null && !EMPTY_STR.equals(name)) {
					// Values of type JsonObject are stored as raw text with no decoding. Type
					// PropertiesObject recurses into the nested object when the target supplies
					// one. Any other type, or no type at all, has its value decoded.
					if (datatype == null || !DATA_TYPE_JSON_OBJECT.equals(datatype)) {
						if ("PropertiesObject".equalsIgnoreCase(datatype)) {
							PropertiesObject po = obj.getObjectForProperty(name);
							if (po != null) {
								// If the value is not a JSON object, the cast throws; the outer
								// catch prints it and the walk ends.
								processProperties(po, (JsonObject) val);
								continue;
							}
							// else fall thru - no object available, so the raw JSON text is set as the value
						} else {
							// decode the property value
							evalue = StringUtilities.decodeAttributeValueJSON(evalue);
						}
					}

					obj.setProperty(StringUtilities.decodeAttributeValueJSON(name), evalue);

				}
			}

			// This runs only after every entry is set, so the variables see the complete property
			// set before validate checks it.
			if (obj instanceof PropertiesObject.PropsVarsSynch)
				((PropertiesObject.PropsVarsSynch) obj).propsToVars();

			obj.validate();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * Each object element becomes a new child object, which is filled recursively and only then
	 * added under the same name. If no child can be created, the element is dropped. Non-object
	 * elements go to addJSONValue as they are.
	 */
	public void processArray(PropertiesObject obj, String name, JsonArray jarr) {

		jarr.forEach(arrval -> {
			if (arrval instanceof JsonObject) {
				PropertiesObject so = obj.createObjectForCollection(name);
				if (so != null) {
					processProperties(so, (JsonObject) arrval);
					obj.addObject(name, so);
				}
			} else {
				obj.addJSONValue(name, arrval);
			}
		});
	}

	/**
	 *  Returns the string value for the key, or null if it is not a JSON string
	 */
	public static String getString(JsonObject object, String key) {
		JsonString js = object.getJsonString(key);
		if (js != null) {
			return getString(js);
		}
		return null;
	}

	/**
	 *  Returns the decoded string value for the key; null for a missing key or a JSON object
	 */
	public static String getDecodedString(JsonObject object, String key) {
		JsonValue js = object.get(key);
		// Only non-empty strings are decoded. Other scalars return their JSON text, so a number 3
		// gives 3 and a JSON null gives null as text, not as a null reference.
		if (js != null && js instanceof JsonString) {
			String value = getString(js);
			if (value != null && !value.isEmpty())
				value = StringUtilities.decodeAttributeValueJSON(value);
			return value;
		}
		if (js != null && ! (js instanceof JsonObject)) {
			return getString(js);
		}
		return null;
	}

	/**
	 *  Returns the JSON text of the value with surrounding quotes removed
	 */
	public static String getString(JsonValue value) {
		// Works on JSON text, not the parsed string value, so escapes inside a string stay
		// escaped. For example, "a\"b" yields a\"b, and "" yields an empty string.
		String res = EMPTY_STR;
		res = value.toString();
		if (res.equals("\"\""))
			res = EMPTY_STR;
		else if (res.startsWith("\"") && res.endsWith("\""))
			res = res.substring(1, res.length() - 1);
		return res;
	}

	/**
	 * Only object elements produce maps; other elements are skipped. Keys and values are both
	 * decoded, and nested values come through as JSON text. TreeMap sorts each map by key name,
	 * not by JSON order.
	 */
	public static List<Map<String, String>> getArrayAsListOfMaps(JsonArray array) {
		List<Map<String, String>> list = new ArrayList<>();
		if (array.size() > 0) {

			for (JsonValue value : array) {
				if (value instanceof JsonObject) {
					Map<String, String> map = new TreeMap<>();

					for (Map.Entry<String, JsonValue> entry : ((JsonObject) value).entrySet()) {
						String name = entry.getKey();
						String evalue = getString(entry.getValue());
						map.put(StringUtilities.decodeAttributeValueJSON(name),
								StringUtilities.decodeAttributeValueJSON(evalue));
					}

					list.add(map);
				}
			}
		}
		return list;
	}

	/**
	 * Does the same conversion as getArrayAsListOfMaps, but appends to the caller's list, so
	 * repeated calls accumulate maps in it.
	 */
	public static void processArrayToListOfMaps(JsonArray array, List<Map<String, String>> list) {

			if (array.size() > 0) {

				for (JsonValue value : array) {
					if (value instanceof JsonObject) {
						Map<String, String> map = new TreeMap<>();

						for (Map.Entry<String, JsonValue> entry : ((JsonObject) value).entrySet()) {
							String name = entry.getKey();
							String evalue = getString(entry.getValue());
							map.put(StringUtilities.decodeAttributeValueJSON(name),
									StringUtilities.decodeAttributeValueJSON(evalue));
						}

						list.add(map);
					}
				}
			}

	}

}
