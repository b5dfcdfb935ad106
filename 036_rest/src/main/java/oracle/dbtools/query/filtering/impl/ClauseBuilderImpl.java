/*
 * Translates a JSON filter into a SQL condition, an optional order by list and the bind values
 * they use. Each call makes a fresh Parse, so the shared INSTANCE keeps no state from one filter
 * to the next. query reads the JSON and builds the order first, then walks the properties through
 * conjunction, which calls column to check each name and comparison to write each test; bind
 * numbers the values across the whole filter.
 */
package oracle.dbtools.query.filtering.impl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonException;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.query.filtering.ClauseBuilder;

/**
 * Reads filter objects: each property names a column (or JSON field) and gives the value it must
 * equal, or an object of operators on it: {@code $eq, $ne, $lt, $lte, $gt, $gte, $like, $instr,
 * $ninstr, $in, $nin, $between, $null, $notnull}. {@code $and} and {@code $or} take arrays of filter
 * objects, and {@code $orderby} an object of columns to {@code ASC} or {@code DESC}. Several
 * properties of one object must all hold. Values are bound, never written into the SQL; names must
 * be plain identifiers.
 */
@Provides
public class ClauseBuilderImpl implements ClauseBuilder {

	@Inject
	public ClauseBuilderImpl() {
	}

	@Override
	public FilteredSQLQuery filterQuery(String filter) throws FilterSyntaxException {
		return new Parse(null).query(filter);
	}

	@Override
	public FilteredSQLQuery jsonFilterQuery(String filter, String jsonColumn) throws FilterSyntaxException {
		// A null column falls back to filtering on plain columns.
		if (jsonColumn == null) {
			return filterQuery(filter);
		}
		return new Parse(jsonColumn).query(filter);
	}

	public static final ClauseBuilderImpl INSTANCE = new ClauseBuilderImpl();

	/**
	 * Column names must start with a letter and hold only letters, digits, _, $ and #, so they are
	 * written into the SQL unquoted.
	 */
	private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]*");
	/**
	 * A JSON path is a series of dot-separated segments made of the same characters, with a
	 * leading underscore also allowed, so no path can hold a quote that would end the literal it
	 * is written into.
	 */
	private static final Pattern PATH = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]*(\\.[A-Za-z_][A-Za-z0-9_$#]*)*");

	/**
	 * The state of reading one filter: the values bound so far.
	 */
	private static final class Parse {

		Parse(String jsonColumn) {
			this.jsonColumn = jsonColumn;
		}

		FilteredSQLQuery query(String filter) throws FilterSyntaxException {
			JsonValue json;
			// JSON-P reports syntax errors as JsonException, parsing errors being a subclass of
			// it, and these are turned here into FilterSyntaxException.
			try (JsonReader reader = Json.createReader(new StringReader(filter))) {
				json = reader.readValue();
			} catch (JsonException e) {
				throw new FilterSyntaxException("Filter is not JSON: " + filter, e);
			}
			if (!(json instanceof JsonObject)) {
				throw new FilterSyntaxException("Filter is not an object: " + filter);
			}
			JsonObject object = (JsonObject) json;
			String orderBy = null;
			// The order is read before the conditions; conjunction skips this key.
			if (object.containsKey("$orderby")) {
				orderBy = orderBy(object.get("$orderby"));
			}
			String condition = conjunction(object);
			// The condition is null when the filter holds no conditions, for example {} or a
			// filter with only $orderby.
			return new FilteredSQLQuery(condition, orderBy, values);
		}

		private String bind(JsonValue value) throws FilterSyntaxException {
			// Names run qbe_1, qbe_2 and so on in order of use across the whole filter, nested
			// $and and $or parts included, so no two binds share a name. Example:
			// {"sal":{"$gt":1000},"job":"CLERK"} gives q_.sal > :qbe_1 and q_.job = :qbe_2, with
			// qbe_1 = 1000 and qbe_2 = CLERK.
			String name = "qbe_" + (values.size() + 1);
			values.put(name, value(value));
			return ":" + name;
		}

		private String comparison(String column, String operator, JsonValue operand) throws FilterSyntaxException {
			// Operators match in any case, so $GT works as $gt.
			switch (operator.toLowerCase(Locale.ROOT)) {
			case "$eq":
				return column + " = " + bind(operand);
			case "$ne":
				return column + " <> " + bind(operand);
			case "$lt":
				return column + " < " + bind(operand);
			case "$lte":
				return column + " <= " + bind(operand);
			case "$gt":
				return column + " > " + bind(operand);
			case "$gte":
				return column + " >= " + bind(operand);
			case "$like":
				return column + " like " + bind(operand);
			case "$instr":
				return "instr(" + column + ", " + bind(operand) + ") > 0";
			case "$ninstr":
				return "instr(" + column + ", " + bind(operand) + ") = 0";
			// $null and $notnull ignore their operand.
			case "$null":
				return column + " is null";
			case "$notnull":
				return column + " is not null";
			case "$in":
			case "$nin": {
				List<String> binds = new ArrayList<>();
				for (JsonValue item : array(operand, operator)) {
					binds.add(bind(item));
				}
				// An empty array fails here rather than producing in ().
				if (binds.isEmpty()) {
					throw new FilterSyntaxException(operator + " needs values");
				}
				// Example: {"deptno":{"$in":[10,20]}} gives q_.deptno in (:qbe_1, :qbe_2).
				return column + (operator.equalsIgnoreCase("$in") ? " in (" : " not in (") + String.join(", ", binds) + ")";
			}
			case "$between": {
				JsonArray bounds = array(operand, operator);
				if (bounds.size() != 2) {
					throw new FilterSyntaxException("$between needs two values");
				}
				// Both bounds are bound, the lower one first.
				return column + " between " + bind(bounds.get(0)) + " and " + bind(bounds.get(1));
			}
			default:
				throw new FilterSyntaxException("Unknown operator: " + operator);
			}
		}

		private String conjunction(JsonObject object) throws FilterSyntaxException {
			List<String> conditions = new ArrayList<>();
			// Properties are visited in the JSON object's own order, and that order sets the bind
			// numbering.
			for (Map.Entry<String, JsonValue> property : object.entrySet()) {
				String name = property.getKey();
				JsonValue value = property.getValue();
				if (name.equalsIgnoreCase("$orderby")) {
					continue;
				}
				if (name.equalsIgnoreCase("$and") || name.equalsIgnoreCase("$or")) {
					List<String> parts = new ArrayList<>();
					for (JsonValue part : array(value, name)) {
						if (!(part instanceof JsonObject)) {
							throw new FilterSyntaxException(name + " needs filter objects");
						}
						String condition = conjunction((JsonObject) part);
						// A part with no conditions, such as {}, is left out rather than adding
						// empty parentheses.
						if (condition != null) {
							parts.add("(" + condition + ")");
						}
					}
					if (!parts.isEmpty()) {
						// Each part and the whole group are put in parentheses, so an or stays
						// inside its group when the result is joined with and:
						// {"$or":[{"a":1},{"b":2}]} gives ((q_.a = :qbe_1) or (q_.b = :qbe_2)).
						conditions.add("(" + String.join(name.equalsIgnoreCase("$and") ? " and " : " or ", parts) + ")");
					}
					continue;
				}
				// Any other key starting with $ is rejected at column level, so an operator is
				// never taken for a column.
				if (name.startsWith("$")) {
					throw new FilterSyntaxException("Unknown operator: " + name);
				}
				String column = column(name);
				if (value instanceof JsonObject) {
					// All operators given for one column must hold: {"sal":{"$gte":1,"$lt":5}}
					// gives two conditions joined by and.
					for (Map.Entry<String, JsonValue> operation : ((JsonObject) value).entrySet()) {
						conditions.add(comparison(column, operation.getKey(), operation.getValue()));
					}
				} else if (value.getValueType() == JsonValue.ValueType.NULL) {
					conditions.add(column + " is null");
				} else {
					conditions.add(comparison(column, "$eq", value));
				}
			}
			return conditions.isEmpty() ? null : String.join(" and ", conditions);
		}

		private String column(String name) throws FilterSyntaxException {
			if (jsonColumn != null) {
				if (!PATH.matcher(name).matches()) {
					throw new FilterSyntaxException("Not a field name: " + name);
				}
				// Double quotes in the column name are doubled so it stays one quoted identifier,
				// and the field becomes a path: name turns into '$.name'.
				return "json_value(q_.\"" + jsonColumn.replace("\"", "\"\"") + "\", '$." + name + "')";
			}
			if (!IDENTIFIER.matcher(name).matches()) {
				throw new FilterSyntaxException("Not a column name: " + name);
			}
			return "q_." + name;
		}

		private String orderBy(JsonValue value) throws FilterSyntaxException {
			if (!(value instanceof JsonObject)) {
				throw new FilterSyntaxException("$orderby needs an object");
			}
			List<String> columns = new ArrayList<>();
			for (Map.Entry<String, JsonValue> column : ((JsonObject) value).entrySet()) {
				// Strings are taken by their content and other values by their JSON text, so 1 and
				// -1 work written either as numbers or as strings.
				String direction = column.getValue() instanceof JsonString ? ((JsonString) column.getValue()).getString()
						: column.getValue().toString();
				// Directions match in any case: {"ename":"asc"} gives q_.ename asc.
				switch (direction.toUpperCase(Locale.ROOT)) {
				case "ASC":
				case "1":
					columns.add(column(column.getKey()) + " asc");
					break;
				case "DESC":
				case "-1":
					columns.add(column(column.getKey()) + " desc");
					break;
				default:
					throw new FilterSyntaxException("Not an order: " + direction);
				}
			}
			// An empty $orderby object gives an empty string, not null.
			return String.join(", ", columns);
		}

		private static JsonArray array(JsonValue value, String operator) throws FilterSyntaxException {
			if (!(value instanceof JsonArray)) {
				throw new FilterSyntaxException(operator + " needs an array");
			}
			return (JsonArray) value;
		}

		/**
		 * Numbers keep their full precision as BigDecimal, and booleans are bound as the strings
		 * true and false.
		 */
		private static Object value(JsonValue value) throws FilterSyntaxException {
			switch (value.getValueType()) {
			case STRING:
				return ((JsonString) value).getString();
			case NUMBER:
				return ((JsonNumber) value).bigDecimalValue();
			case TRUE:
				return "true";
			case FALSE:
				return "false";
			case NULL:
				// A null operand is bound as SQL null, so {"x":{"$eq":null}} gives q_.x = :qbe_1
				// with a null bind, unlike the bare null form, which gives is null.
				return null;
			default:
				// An array or an object cannot be bound as a single value.
				throw new FilterSyntaxException("Not a value: " + value);
			}
		}

		private final String jsonColumn;
		private final Map<String, Object> values = new LinkedHashMap<>();
	}
}
