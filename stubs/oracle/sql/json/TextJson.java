// Part of the stand-in for the maker's oracle.sql.json package (JDBC driver's JSON type API): the
// values and parser for JSON text, handed on to the jakarta.json (Parsson) implementation.
package oracle.sql.json;

import java.math.BigDecimal;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import jakarta.json.JsonArray;
import jakarta.json.JsonNumber;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.json.stream.JsonParser;

import oracle.sql.json.OracleJsonValue.OracleJsonType;

/**
 * Adapts jakarta.json values and a jakarta.json stream parser to the OracleJsonValue and
 * OracleJsonParser types. wrap picks a view class by value type. Arrays and objects wrap each
 * child again on every get or entrySet call instead of caching it. Parser maps each streaming
 * event to the matching Event, reports every number as a decimal, and wraps the parser's current
 * object in getObject.
 */
final class TextJson {

    private TextJson() {
    }

    static OracleJsonValue wrap(JsonValue value) {
        switch (value.getValueType()) {
        case OBJECT:
            return new ObjectValue((JsonObject) value);
        case ARRAY:
            return new ArrayValue((JsonArray) value);
        case STRING:
            return new StringValue((JsonString) value);
        case NUMBER:
            return new DecimalValue((JsonNumber) value);
        case TRUE:
            return new Literal(OracleJsonType.TRUE, value);
        case FALSE:
            return new Literal(OracleJsonType.FALSE, value);
        default:
            return new Literal(OracleJsonType.NULL, value);
        }
    }

    private static class Literal implements OracleJsonValue {
        private final OracleJsonType type;
        final JsonValue value;

        Literal(OracleJsonType type, JsonValue value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public OracleJsonType getOracleJsonType() {
            return type;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Literal && ((Literal) obj).value.equals(value);
        }

        @Override
        public int hashCode() {
            return value.hashCode();
        }

        @Override
        public String toString() {
            return value.toString();
        }
    }

    private static final class StringValue extends Literal implements OracleJsonString {
        StringValue(JsonString value) {
            super(OracleJsonType.STRING, value);
        }

        @Override
        public String getString() {
            return ((JsonString) value).getString();
        }
    }

    private static final class DecimalValue extends Literal implements OracleJsonDecimal {
        DecimalValue(JsonNumber value) {
            super(OracleJsonType.DECIMAL, value);
        }

        @Override
        public BigDecimal bigDecimalValue() {
            return ((JsonNumber) value).bigDecimalValue();
        }
    }

    private static final class ArrayValue extends AbstractList<OracleJsonValue> implements OracleJsonValue {
        private final JsonArray array;

        ArrayValue(JsonArray array) {
            this.array = array;
        }

        @Override
        public OracleJsonType getOracleJsonType() {
            return OracleJsonType.ARRAY;
        }

        @Override
        public OracleJsonValue get(int index) {
            return wrap(array.get(index));
        }

        @Override
        public int size() {
            return array.size();
        }

        @Override
        public String toString() {
            return array.toString();
        }
    }

    private static final class ObjectValue extends AbstractMap<String, OracleJsonValue> implements OracleJsonObject {
        private final JsonObject object;

        ObjectValue(JsonObject object) {
            this.object = object;
        }

        @Override
        public OracleJsonType getOracleJsonType() {
            return OracleJsonType.OBJECT;
        }

        @Override
        public Set<Map.Entry<String, OracleJsonValue>> entrySet() {
            Map<String, OracleJsonValue> wrapped = new LinkedHashMap<>();
            object.forEach((key, value) -> wrapped.put(key, wrap(value)));
            return wrapped.entrySet();
        }

        @Override
        public String toString() {
            return object.toString();
        }
    }

    static final class Parser implements OracleJsonParser {
        private final JsonParser parser;

        Parser(JsonParser parser) {
            this.parser = parser;
        }

        @Override
        public boolean hasNext() {
            return parser.hasNext();
        }

        @Override
        public Event next() {
            switch (parser.next()) {
            case START_ARRAY:
                return Event.START_ARRAY;
            case START_OBJECT:
                return Event.START_OBJECT;
            case KEY_NAME:
                return Event.KEY_NAME;
            case VALUE_STRING:
                return Event.VALUE_STRING;
            case VALUE_NUMBER:
                return Event.VALUE_DECIMAL;
            case VALUE_TRUE:
                return Event.VALUE_TRUE;
            case VALUE_FALSE:
                return Event.VALUE_FALSE;
            case VALUE_NULL:
                return Event.VALUE_NULL;
            case END_OBJECT:
                return Event.END_OBJECT;
            default:
                return Event.END_ARRAY;
            }
        }

        @Override
        public OracleJsonObject getObject() {
            return (OracleJsonObject) wrap(parser.getObject());
        }

        @Override
        public void close() {
            parser.close();
        }
    }
}
