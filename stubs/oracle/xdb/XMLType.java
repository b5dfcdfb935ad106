// Stand-in for the maker's oracle.xdb.XMLType (XML DB support of the JDBC driver): an XML value read from
// the database, held as its text. Only the members the project calls, plus what java.sql.SQLXML requires.
package oracle.xdb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class XMLType implements SQLXML {

    private String xml;

    /**
     * @param xml the text of the XML value
     */
    public XMLType(String xml) {
        this.xml = xml;
    }

    /**
     * The XML value as text.
     * @throws SQLException when the value has been freed
     */
    @Override
    public String getString() throws SQLException {
        checkNotFreed();
        return xml;
    }

    @Override
    public void free() {
        xml = null;
    }

    @Override
    public InputStream getBinaryStream() throws SQLException {
        return new ByteArrayInputStream(getString().getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Reader getCharacterStream() throws SQLException {
        return new StringReader(getString());
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Source> T getSource(Class<T> sourceClass) throws SQLException {
        if (sourceClass == null || sourceClass == StreamSource.class) {
            return (T) new StreamSource(getCharacterStream());
        }
        throw new SQLFeatureNotSupportedException("Source type not supported: " + sourceClass.getName());
    }

    @Override
    public OutputStream setBinaryStream() throws SQLException {
        throw new SQLFeatureNotSupportedException("XMLType read from the database is not writable");
    }

    @Override
    public Writer setCharacterStream() throws SQLException {
        throw new SQLFeatureNotSupportedException("XMLType read from the database is not writable");
    }

    @Override
    public void setString(String value) throws SQLException {
        throw new SQLFeatureNotSupportedException("XMLType read from the database is not writable");
    }

    @Override
    public <T extends Result> T setResult(Class<T> resultClass) throws SQLException {
        throw new SQLFeatureNotSupportedException("XMLType read from the database is not writable");
    }

    private void checkNotFreed() throws SQLException {
        if (xml == null) {
            throw new SQLException("XMLType value has been freed");
        }
    }
}
