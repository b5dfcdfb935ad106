/*
 * Turns DataValue trees into JSON by acting as the callback target that DataValue.marshal drives.
 * startDataValue opens an array for TABLE structures or an object for RECORD structures, or writes
 * null. The bodyDataValue methods write scalar text, number, boolean or base64 values, and
 * endDataValue closes what start opened. Each start pushes a name-to-alias map built from the
 * datatype's component names and each end pops it, so a named child gets its property name from
 * the map of the enclosing value. Before the default path, customMarshal inlines JSON-encoded
 * values and MDSYS SDO_GEOMETRY or SDO_GEORASTER values in the configured SDO rendering, wrapping
 * failures as JSONInlineMarshalException.
 */
package oracle.dbtools.json.marshal;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.CharBuffer;
import java.util.Map;
import java.util.Stack;

import oracle.dbtools.common.aliasing.AliasingGenerator;
import oracle.dbtools.json.JSONReaderImpl;
import oracle.dbtools.json.JSONSettings;
import oracle.dbtools.json.JSONTokenImpl;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataTypeMarshallingException;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.EncodeAs;
import oracle.dbtools.raptor.datatypes.StringType;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.datatypes.marshal.DataValueMarshalHandler;
import oracle.dbtools.raptor.datatypes.oracle.sql.BOOLEAN;
import oracle.dbtools.raptor.datatypes.oracle.sql.NumericDatum;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.util.encoding.BASE64Encoding;
import oracle.dbtools.util.encoding.EncodingException;
import oracle.dbtools.util.encoding.EncodingFactory;
import oracle.dbtools.util.encoding.EncodingType;
import oracle.dbtools.util.encoding.MimeType;
import oracle.spatial.dep3prt.sdojson.Rsid;
import oracle.spatial.dep3prt.sdojson.SdoGeomJSON;
import oracle.spatial.geometry.JGeometry;
import oracle.spatial.georaster.JGeoRaster;
import oracle.spatial.georaster.rest.SdoGeorJSON;
import oracle.sql.STRUCT;
import oracle.sql.json.OracleJsonValue;

import org.xml.sax.SAXException;

public class JSONDataValueMarshalHandler implements DataValueMarshalHandler {
	
	private static final String SPATIAL_OWNER  = "MDSYS";
	private static final String GEOMETRY_TYPE  = "SDO_GEOMETRY";
	private static final String GEORASTER_TYPE = "SDO_GEORASTER";
	
	/**
	 * Holds one alias map per startDataValue that has not yet been ended; the top map belongs to
	 * the value currently being written. Because getAlias peeks it, marshal with a non-null name
	 * needs an enclosing startDataValue first, or Stack.peek throws EmptyStackException.
	 */
	private final Stack<Map<String,String>> aliasingStack;
	private final JSONWriter json;
	private final JSONSettings.SDORendering sdoRendering;
	
	private static final String SDO_GEO_ACTION_MESSAGE = "Filter query or view with '%s.ST_IsValid() = 1' to avoid invalid values.";
	
	public JSONDataValueMarshalHandler(final JSONWriter json) {
		this(json, null);
	}
	
	public JSONDataValueMarshalHandler(final JSONWriter json, final JSONSettings.SDORendering sdoRendering) {
		this.json = json;
		this.aliasingStack = new Stack<>();
		// The one-argument constructor passes null here, so the rendering it ends up with is
		// whatever normalize returns for null.
		this.sdoRendering = JSONSettings.SDORendering.normalize(sdoRendering);
	}

	@Override
	public void marshal(final DataValue value, final String name) {
		// A property name is written only when the name has a non-null alias, so a null name, such
		// as an element inside a TABLE array, writes no property name.
		if ( name != null ) {

			String propName = filterName(name);
			String alias  = getAlias(propName);

			if ( alias != null ) {
				json.propertyName(alias);
			}
		}

		// customMarshal returns true only when it has already written the whole value; otherwise
		// the value calls back into start, body and end below.
		if (!customMarshal(value, name)) {
			value.marshal(this, name);
		}
	}

	@Override
	final public void marshal(final DataValue value) {
		value.marshal(this);
	}
	
	@Override
	public StringType getStringType() {
		return StringType.REST;
	}
	
	protected String filterName(final String name) {
		return name;
	}
	
	@Override
	public void startDataValue(DataType datatype, String name, boolean isNull,
			Map<String, Object> propertyMap) {

		// A null value writes a JSON null instead of opening a container, and primitives open
		// nothing here because their content comes through bodyDataValue.
		if (!isNull) {

			switch (getStructureType(datatype)) {

			case TABLE:
				json.startArray();
				break;

			case RECORD:
				json.startObject();
				break;

			default:
				break;
			}
		} else {

			json.nullValue();
		}
		// The push happens for null and primitive values too, so that the unconditional pop in
		// endDataValue stays paired with it.
		aliasingStack.push(AliasingGenerator.ALIASINGGENERATOR.generateNameAliasings(
							AliasingGenerator.NAME2ALIASING,
							datatype.getComponentNames()));
	}

	@Override
	public void startDataValue(DataType datatype, String name, boolean isNull) {
		startDataValue(datatype, name, isNull, null);
	}

	@Override
	public void bodyDataValue(DataType datatype, String name, String text) {
		// Numeric text goes through BigDecimal so the digits stay exact, e.g. "0.1" is written as
		// 0.1 and not as a binary double. Boolean.valueOf yields true only for "true" in any
		// letter case and false for any other text.
		if (datatype instanceof NumericDatum) {
			json.value(new BigDecimal(text)); // exact data
		} else if (datatype instanceof BOOLEAN) {
			json.value(Boolean.valueOf(text));
		} else {
			json.value(text);
		}
	}
	
	@Override
	public void bodyDataValue(DataType datatype, String name, Readable text) {
		json.value(text);
	}
	
	@Override
	public void bodyDataValue(DataType datatype, String name,
			InputStream bytes) {
		
		// Binary content becomes a base64 JSON string. An IOException whose cause is a
		// SAXException is reported with that cause in its place.
		BASE64Encoding b64Enc = (BASE64Encoding)
			EncodingFactory.getEncoder(EncodingType.ENCODING_BASE64, MimeType.MIME_TEXT);

		StringWriter text = new StringWriter();
		
		BufferedWriter writer = new BufferedWriter(text, 2400);
		
		try {
			
			b64Enc.encode(bytes, writer);
			
		} catch (EncodingException e) {
			throw new DataTypeMarshallingException(name, datatype, e);
		} catch (IOException e) {
			throw new DataTypeMarshallingException(name, datatype, 
					e.getCause() instanceof SAXException ? e.getCause(): e);
		}
		
		try {
			
			// BufferedWriter keeps up to 2400 encoded characters until flushed, so without this
			// flush text.toString() could lose the tail of the encoding.
			writer.flush();
			
		} catch (IOException e) {
			throw new DataTypeMarshallingException(name, datatype, e);
		}
		
		json.value(text.toString());
	}
	
	@Deprecated
	@Override
	public void bodyDataValue(DataType datatype, String name, char[] ch,
			int start, int length) {
		
		// Wraps the slice as a CharBuffer, which is Readable, so the Readable overload writes it;
		// ch "abcdef" with start 2 and length 3 writes "cde".
		bodyDataValue(datatype, name,
				CharBuffer.wrap(ch, start, length));
	}

	@Override
	public void endDataValue(DataType datatype, String name, boolean isNull) {

		// Mirrors startDataValue: a null value wrote only a null, so there is nothing to close.
		if (!isNull) {

			switch (getStructureType(datatype)) {

			case TABLE:
				json.endArray();
				break;

			case RECORD:
				json.endObject();
				break;
				
			default:
				break;
			}
		}
		aliasingStack.pop();
	}
	
	/**
	 * Returns true when it has written the value itself and false to let the value use the default
	 * callbacks. Null values return false so that startDataValue writes the null.
	 */
	private boolean customMarshal(
			final DataValue value, final String name) {
	
		if (value == null || value.isNull()) {
			// no custom marshaling required
			return false;
		}
		
		final DataType datatype = value.getDataType();
		
		try {
		
			// for encodeAs JSON datatypes, inline the JSON content
			
			if (datatype.getEncodeAs() == EncodeAs.JSON) {			
				
				// A primitive JSON-encoded value holds JSON text, which is re-tokenized so it
				// lands in the output as JSON structure and not as an escaped string.
				if (datatype.getStructureType() == StructureType.PRIMITIVE) {
	
					String snippet = value.getStringValue().toString();			
					inlineStringAsJSON(snippet);
	
					return true;
	
				} else {
	
					// A non-primitive JSON value is expected to be an OracleJsonValue; a failed
					// cast reaches the outer catch and becomes json_marsalling_error.
					final OracleJsonValue jsonValue =
							(OracleJsonValue) value.getTypedValue(ValueType.DEFAULT); 			
					
					customMarshal(jsonValue, name);
	
					return true;					
				}
			}		
			
			// leave primitive types unhandled
			
			if (datatype.getStructureType() == StructureType.PRIMITIVE) {
				return false;
			}
	
			// check whether this a rich spatial datum 
			
			final TypeMetadata metadata = datatype.getTypeMetadata();
	
			final String type_owner     = metadata.get_type_owner();
			final String type_name      = metadata.get_type_name();
	
			// Only types owned by MDSYS are treated as spatial; every other structured type uses
			// default marshaling.
			if (!SPATIAL_OWNER.equals(type_owner)) {
			
				return false;
			}
			
			// for standard spatial datums
			if (GEOMETRY_TYPE.equals(type_name)) {
	
				try {
					
					final STRUCT struct = (STRUCT) value.getTypedValue(ValueType.DATUM); 	
					
					// SDOJSON writes the geometry with its SRID through SdoGeomJSON, GEOJSON
					// writes JGeometry.toGeoJson, and any other rendering writes a single JSON
					// string from DataTypesUtil.stringValue.
					switch(this.sdoRendering) {
					
						// inline the sdo geometry as SDOJSON
						case SDOJSON:
							
							final JGeometry geometry = JGeometry.load(struct);
							
							String snippet = SdoGeomJSON.toSdoGeomJson(
									geometry, new Rsid(geometry.getSRID()));																		
							
							inlineStringAsJSON(snippet);			
							
							return true;
						
						// inline the sdo geometry as GEOJSON
						case GEOJSON:
							
							final JGeometry geom = JGeometry.load(struct);
	
							snippet = geom.toGeoJson();
									
							inlineStringAsJSON(snippet);			
							
							return true;
							
						default:
							
							// otherwise use object representation of sdo_geometry 
							
							json.value(DataTypesUtil.stringValue(struct, struct.getConnection(), Integer.MAX_VALUE));
									
							return true;
					}
					
					
				} catch (Exception e) {
					// Any failure while loading or converting the geometry is reported as
					// invalid_sdo_geometry_error, with the ST_IsValid action template whose %s
					// getCustomAction fills with the property name.
					throw new JSONInlineMarshalException(
					    "invalid_sdo_geometry_error",
					    e, SDO_GEO_ACTION_MESSAGE);
				}
			} 
			
			// for sdo georaster datums
			else if (GEORASTER_TYPE.equals(type_name)) {
				
				try {
					
					final STRUCT struct = (STRUCT) value.getTypedValue(ValueType.DATUM); 
					
					// SDOJSON and GEOJSON give the same output for georasters, both through
					// SdoGeorJSON.
					switch(this.sdoRendering) {
					
						// inline the sdo georaster as JSON
						case SDOJSON:
						case GEOJSON:
							
							final JGeoRaster georaster = new JGeoRaster(struct);
							
							String snippet = SdoGeorJSON.toGeorJson(georaster);
							
							inlineStringAsJSON(snippet);			
							
							break;
							
						default:
							
							// otherwise use object representation of sdo_georaster 
							
							json.value(DataTypesUtil.stringValue(struct, struct.getConnection(), Integer.MAX_VALUE));
					
							break;
					}
					
					return true;
					
				} catch (Exception e) {
					throw new JSONInlineMarshalException(
							"invalid_sdo_georaster_error",
							e, SDO_GEO_ACTION_MESSAGE);
				}

			}
			//other datum
			else {
				return false;	// use default marshaling
			}
			
		} catch (Exception e) {
			
			// A JSONInlineMarshalException from the spatial branches is rethrown unchanged so that
			// its specific error code and action survive; every other exception is wrapped under
			// the generic code.
			if (e instanceof JSONInlineMarshalException) {
				throw (JSONInlineMarshalException) e;
			}			
			throw new JSONInlineMarshalException("json_marsalling_error", e);
		}	
	}
	
	private void inlineStringAsJSON(final String snippet) {
		
		// Each token of the snippet is appended to the writer in order, splicing its JSON into the
		// current position. An IOException raised in the block or on close is ignored.
		try (JSONReader jr = new JSONReaderImpl(new StringReader(snippet))) {
			
			JSONToken token;
			
			while (jr.hasNext()) {
				token = jr.next();
				json.append(token);
			}
			
		} catch (IOException ignore) {}
	}
	
	/**
	 * Arrays and objects are serialized with toString and re-tokenized, while scalars map to a
	 * single token. Binary, date, interval and timestamp values are written as their string forms,
	 * and any other type writes nothing.
	 */
	public void customMarshal(final OracleJsonValue jsonValue, final String name) {

		switch (jsonValue.getOracleJsonType()) {
		case ARRAY:
		case OBJECT:
			final String snippet = jsonValue.toString();
			
			JSONReader jr = new JSONReaderImpl(new StringReader(snippet));
			JSONToken token;
			
			while (jr.hasNext()) {
				token = jr.next();
				json.append(token);
			}
			break;

		case STRING:
			json.append(
					JSONTokenImpl.stringValue(
							jsonValue.asJsonString().getString()));
			break;

		case TRUE:
			json.append(JSONTokenImpl.trueValue());
			break;

		case FALSE:
			json.append(JSONTokenImpl.falseValue());
			break;

		case NULL:
			json.append(JSONTokenImpl.nullValue());
			break;

		case DECIMAL:
			json.append(JSONTokenImpl.numericValue(
					jsonValue.asJsonDecimal().bigDecimalValue()));
			break;

		case DOUBLE:
			json.append(JSONTokenImpl.numericValue(
					jsonValue.asJsonDouble().doubleValue()));
			break;

		case FLOAT:
			json.append(JSONTokenImpl.numericValue(
					jsonValue.asJsonFloat().floatValue()));
			break;

		case BINARY:
			json.append(
					JSONTokenImpl.stringValue(
							jsonValue.asJsonBinary().getString()));
			break;
			
		case DATE:
			json.append(
					JSONTokenImpl.stringValue(
							jsonValue.asJsonDate().getString()));
			break;
			
		case INTERVALDS:
			json.append(
					JSONTokenImpl.stringValue(
							jsonValue.asJsonIntervalDS().getString()));
			break;
			
		case INTERVALYM:
			json.append(
					JSONTokenImpl.stringValue(
							jsonValue.asJsonIntervalYM().getString()));
			break;
			
		case TIMESTAMP:
			json.append(
					JSONTokenImpl.stringValue(
							jsonValue.asJsonTimestamp().getString()));
			break;
			
		case TIMESTAMPTZ:
			json.append(
					JSONTokenImpl.stringValue(
							jsonValue.asJsonTimestampTZ().getString()));
			break;
			
		default:
			break;			
		}		
	}
	
	@Override
	public StructureType getStructureType(DataType datatype) {

		// Returns null for a null datatype instead of throwing.
		if (datatype != null) {
			return datatype.getStructureType();
		}
		return null;
	}

	private String getAlias(String name) {

		// Peeks and does not pop, so every child resolves its alias against the container that is
		// currently open.
		Map<String, String> aliasings = aliasingStack.peek();
		return AliasingGenerator.getAlias(aliasings, name);
	}
}
