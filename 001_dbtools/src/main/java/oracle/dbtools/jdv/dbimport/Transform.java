/*
 * Produces JSON from duality-view data with the jakarta.json builders. A shared tables helper
 * turns design tables into an array of column, key and foreign-key objects. That array is either
 * returned as text or wrapped in a named object and written to a Writer. A separate recursive pair
 * turns a JDVElement tree into a JSON schema.
 */
package oracle.dbtools.jdv.dbimport;

import java.io.StringReader;
import java.io.Writer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.stream.JsonGenerator;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.jdv.model.JDVElement;

/**
 * The JSON forms of the objects of a duality view: the tables it uses and the order of its
 * properties.
 */
public class Transform {

	/**
	 * Writes the tables as a JSON object holding their array under the name, indented when pretty
	 * is set.
	 */
	public static void transformFromListOfObjects(List<Table> list, String name, Writer writer, boolean pretty) {
		// For name "tables" the output is {"tables":[...]}; an empty list gives an empty array
		// under the name.
		JsonObject object = Json.createObjectBuilder().add(name, tables(list)).build();
		// An empty configuration map gives compact output. The JsonWriter is not closed here, so
		// the caller still owns the writer.
		Json.createWriterFactory(pretty ? Map.of(JsonGenerator.PRETTY_PRINTING, true) : Map.of()).createWriter(writer)
				.writeObject(object);
	}

	/**
	 * The tables as a JSON array: each with its schema, name, columns (name, data type, whether
	 * mandatory), primary key columns and foreign keys (name, columns, referenced table and its
	 * columns).
	 */
	public static String getUsedTablesAsJSONArray(Collection<Table> collection) {
		return tables(collection).build().toString();
	}

	private static JsonArrayBuilder tables(Collection<Table> collection) {
		JsonArrayBuilder tables = Json.createArrayBuilder();
		for (Table table : collection) {
			JsonObjectBuilder t = Json.createObjectBuilder();
			// The builder's add throws on a null value, so a null schema leaves the key out.
			if (table.getSchema() != null) {
				t.add("schema", table.getSchema());
			}
			t.add("name", table.getName());
			JsonArrayBuilder columns = Json.createArrayBuilder();
			for (ContainedObject co : table.getElements()) {
				// Every element of a table is cast to Column; any other kind throws
				// ClassCastException.
				Column column = (Column) co;
				columns.add(Json.createObjectBuilder().add("name", column.getName())
						.add("dataType", column.getDatatypeString()).add("mandatory", column.isMandatory()));
			}
			t.add("columns", columns);
			// primaryKey appears only when the table has one; foreignKeys is always written,
			// possibly empty.
			KeyObject pk = table.getPK();
			if (pk != null) {
				t.add("primaryKey", names(pk.getColumns()));
			}
			JsonArrayBuilder fks = Json.createArrayBuilder();
			for (FKIndexAssociation fk : table.getFKAssociations()) {
				JsonObjectBuilder f = Json.createObjectBuilder().add("name", fk.getName()).add("columns", names(fk.getColumns()));
				// The referenced table and the referenced columns are each optional. A key whose
				// remote side is unresolved still appears with its name and columns.
				if (fk.getRemoteTable() != null) {
					f.add("referencedTable", ((Table) fk.getRemoteTable()).getLongName());
				}
				if (fk.getRemoteIndex() != null) {
					f.add("referencedColumns", names(fk.getRemoteIndex().getColumns()));
				}
				fks.add(f);
			}
			tables.add(t.add("foreignKeys", fks));
		}
		return tables;
	}

	private static JsonArrayBuilder names(ContainedObject[] objects) {
		JsonArrayBuilder names = Json.createArrayBuilder();
		for (ContainedObject co : objects) {
			names.add(co.getName());
		}
		return names;
	}

	/**
	 * The JSON schema of the view's document with its properties in the order of the definition:
	 * a column gives its description, its allOf and whether it is generated on null when it has
	 * them, a nested table an array of objects, a singleton table an object; an unnested table's
	 * properties stand in its parent's.
	 */
	public static String rootToJsonSchema(JDVElement jdvElement) {
		return schema(jdvElement).build().toString();
	}

	/**
	 * Each table level, the root included, becomes an object schema with its own properties
	 * builder.
	 */
	private static JsonObjectBuilder schema(JDVElement table) {
		JsonObjectBuilder properties = Json.createObjectBuilder();
		addProperties(table, properties);
		return Json.createObjectBuilder().add("type", "object").add("properties", properties);
	}

	private static void addProperties(JDVElement table, JsonObjectBuilder properties) {
		for (JDVElement el : table.getElements()) {
			// An unnested table adds its children straight into the parent's builder, recursively.
			// A JSON alias repeated there replaces the earlier entry, since JsonObjectBuilder.add
			// overwrites an existing name.
			if (el.isTable() && el.isUnnested()) {
				addProperties(el, properties);
			} else if (el.isTable()) {
				JsonObjectBuilder object = schema(el);
				// Relationship "nested", in any case, wraps the child schema as array items; any
				// other value, null included, gives the object itself.
				properties.add(el.getJsonAlias(), "nested".equalsIgnoreCase(el.getRelationship())
						? Json.createObjectBuilder().add("type", "array").add("items", object) : object);
			} else {
				JsonObjectBuilder column = Json.createObjectBuilder();
				if (el.getDescription() != null) {
					column.add("description", el.getDescription());
				}
				if (el.getAllOf() != null) {
					// allOf holds JSON text that is parsed here; text that is not valid JSON makes
					// the reader throw.
					column.add("allOf", Json.createReader(new StringReader(el.getAllOf())).readValue());
				}
				if (el.isGeneratedOnNull()) {
					column.add("generatedOnNull", true);
				}
				properties.add(el.getJsonAlias(), column);
			}
		}
	}
}
