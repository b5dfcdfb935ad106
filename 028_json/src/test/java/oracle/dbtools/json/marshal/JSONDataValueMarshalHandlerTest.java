/*
 * Tests how the data value marshal handler renders database values as JSON. Each test builds type
 * metadata by hand, wraps Java values in DataValues, marshals them through the stream writer into
 * a string and compares the exact text. The cases are an object row with number, text, date,
 * binary, boolean and null columns; a JSON column written as the document it holds; and a geometry
 * column rendered as GeoJSON.
 */
package oracle.dbtools.json.marshal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.json.JSONSettings;
import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.plugin.api.json.JSONWriter;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.NamedValue;
import oracle.dbtools.raptor.datatypes.TypeMetadata;
import oracle.dbtools.raptor.datatypes.TypeMetadata.Attribute;
import oracle.dbtools.raptor.datatypes.oracle.sql.DataTypes;
import oracle.sql.STRUCT;

import org.junit.jupiter.api.Test;

class JSONDataValueMarshalHandlerTest {

	/**
	 * Metadata with only the data type name, which is enough for DataTypes to pick a scalar type.
	 */
	private static TypeMetadata type(String dataType) {
		Map<Attribute, Object> attributes = new EnumMap<>(Attribute.class);
		attributes.put(Attribute.DATA_TYPE, dataType);
		return new TypeMetadata(attributes);
	}

	/**
	 * Builds an OBJECT type whose components alternate attribute name and data type name; an odd
	 * count makes the loop read past the array end.
	 */
	private static DataType record(String owner, String name, String... components) {
		Map<Attribute, Object> attributes = new EnumMap<>(Attribute.class);
		attributes.put(Attribute.DATA_TYPE, "OBJECT");
		attributes.put(Attribute.TYPE_OWNER, owner);
		attributes.put(Attribute.TYPE_NAME, name);
		List<NamedValue<TypeMetadata>> parts = new ArrayList<>();
		for (int i = 0; i < components.length; i += 2) {
			parts.add(new NamedValue<>(components[i], type(components[i + 1])));
		}
		attributes.put(Attribute.TYPE_COMPONENTS, parts);
		return DataTypes.dataType(new TypeMetadata(attributes));
	}

	/**
	 * rendering is null in the tests without geometry; the writer writes straight into the
	 * StringWriter.
	 */
	private static String marshal(DataValue value, JSONSettings.SDORendering rendering) {
		StringWriter out = new StringWriter();
		JSONWriter json = new JSONStreamsProvider().jsonWriter(out);
		new JSONDataValueMarshalHandler(json, rendering).marshal(value);
		return out.toString();
	}

	@Test
	void writesDatabaseValuesAsJSON() {
		DataType row = record("HR", "EMP_T", "EMP_ID", "NUMBER", "NAME", "VARCHAR2", "HIRED", "DATE", "PHOTO", "BLOB",
				"ACTIVE", "BOOLEAN", "NOTE", "CLOB");
		DataValue[] values = {
				DataTypes.dataType(type("NUMBER")).getDataValue(new BigDecimal("12.50")),
				DataTypes.dataType(type("VARCHAR2")).getDataValue("O'Brien \"Pat\""),
				DataTypes.dataType(type("DATE")).getDataValue(Timestamp.valueOf("2024-01-31 12:30:00")),
				DataTypes.dataType(type("BLOB")).getDataValue("hi!".getBytes(StandardCharsets.UTF_8)),
				DataTypes.dataType(type("BOOLEAN")).getDataValue(Boolean.TRUE),
				DataTypes.dataType(type("CLOB")).getDataValue(null) };

		// Values are given in the order of the type's components.
		String json = marshal(row.getDataValue(values), null);

		// Member names come out lower-cased, and NUMBER keeps its scale (12.50). DATE becomes
		// 2024-01-31T12:30 with its zero seconds dropped. BLOB bytes become base 64 ("hi!" gives
		// aGkh), and a null CLOB becomes null.
		assertEquals("{\"emp_id\":12.50,\"name\":\"O'Brien \\\"Pat\\\"\",\"hired\":\"2024-01-31T12:30\","
				+ "\"photo\":\"aGkh\",\"active\":true,\"note\":null}", json);
	}

	@Test
	void writesJSONColumnOnItsOwnAsJSON() {
		DataValue document = DataTypes.dataType(type("JSON")).getDataValue("{\"a\":[1,\"x\"]}");

		// A JSON value on its own is written as the document it holds, not as a quoted string.
		assertEquals("{\"a\":[1,\"x\"]}", marshal(document, null));
	}

	@Test
	void writesGeometryAsGeoJSON() {
		// The geometry type declares two components, while the STRUCT below holds five attributes,
		// including a point STRUCT.
		DataType geometryType = record("MDSYS", "SDO_GEOMETRY", "SDO_GTYPE", "NUMBER", "SDO_SRID", "NUMBER");
		// The outer row type has no owner or name, only a SHAPE component of the geometry type.
		Map<Attribute, Object> attributes = new EnumMap<>(Attribute.class);
		attributes.put(Attribute.DATA_TYPE, "OBJECT");
		attributes.put(Attribute.TYPE_COMPONENTS, List.of(new NamedValue<>("SHAPE", geometryType.getTypeMetadata())));
		DataType row = DataTypes.dataType(new TypeMetadata(attributes));
		STRUCT point = new STRUCT("MDSYS.SDO_POINT_TYPE", new Object[] { 1.5, 2.5, null }, null);
		STRUCT geometry = new STRUCT("MDSYS.SDO_GEOMETRY", new Object[] { 2001, 4326, point, null, null }, null);

		// GEOJSON rendering turns the column into a GeoJSON object, and the point's null third
		// value is left out of the coordinates.
		String json = marshal(row.getDataValue(new DataValue[] { geometryType.getDataValue(geometry) }),
				JSONSettings.SDORendering.GEOJSON);

		assertEquals("{\"shape\":{\"type\":\"Point\",\"coordinates\":[1.5,2.5]}}", json);
	}
}
