/*
 * Writes a value that already holds JSON text into a JSON output by re-parsing it and copying its
 * tokens, so the text appears as nested JSON rather than as a quoted string. Only null, character
 * sequences and Readers are kept. Any other value is marked unsupported, which callers can test
 * with isSupportedValue, and write emits null for it.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.Reader;

import oracle.dbtools.json.JSONStreamsProvider;
import oracle.dbtools.json.marshal.JSONInlineMarshalException;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONWriter;

public class InlineJSONValue {

    InlineJSONValue(String name, Object value) {
        this.name = name;
        DataType dataType = DataType.datatype(value);
        if (dataType != DataType.NULL && dataType != DataType.TEXT && dataType != DataType.READER) {
            dataType = DataType.UNSUPPORTED;
        }
        this.dataType = dataType;
        this.value = value;
    }

    public void write(JSONWriter json) {
        switch (this.dataType) {
            case TEXT:
                writeText(json, (CharSequence) this.value);
                break;
            case READER:
                writeStream(json, (Reader) this.value);
                break;
            case NULL:
            default:
                json.nullValue();                
        }
    }

    boolean isSupportedValue() {
        return DataType.UNSUPPORTED != dataType;
    }

    /**
     * Copies tokens until the reader is exhausted. A parse failure is written as an exception
     * value under this name instead of propagating, and input that yields no tokens is written as
     * null.
     */
    private void writeStream(JSONWriter writer, JSONReader reader) {
        boolean wroteSomething = false;
        try {
            while(reader.hasNext()) {
                JSONToken token = reader.next();
                writer.append(token);
                wroteSomething = true;
            }
        } catch (IllegalStateException e) {
            new JSONInlineMarshalException("inline_json_parse_error", e).writeExceptionValue(writer, name, true);
            wroteSomething = true;
        }
        if (!wroteSomething) {
            writer.nullValue();
        }
    }
    
    private void writeStream(JSONWriter writer, Reader reader) {
        JSONReader stream = STREAMS.jsonReader(reader);
        writeStream(writer, stream);
    }
    
    private void writeText(JSONWriter writer, CharSequence value) {
        JSONReader stream = STREAMS.jsonReader(value);
        writeStream(writer, stream);
    }
    
    /**
     * One stream factory is shared by all instances.
     */
    private static final JSONStreams STREAMS = new JSONStreamsProvider();
    
    
    private final DataType dataType;
    private final String name;
    private final Object value;

}
