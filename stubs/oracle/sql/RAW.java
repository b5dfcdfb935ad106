// Stand-in for the maker's oracle.sql.RAW (JDBC driver): binary data, such as the payload of a
// RAW queue message. Only the members the project calls.
package oracle.sql;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class RAW extends Datum {

    private final byte[] bytes;

    public RAW(byte[] bytes) {
        this.bytes = bytes == null ? new byte[0] : bytes.clone();
    }

    public InputStream getStream() {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public boolean isConvertibleTo(Class<?> cls) {
        return cls == byte[].class || cls == InputStream.class;
    }
}
