// Stand-in for the maker's oracle.sql.json.OracleJsonFactory (JDBC driver's JSON type API): makes JSON parsers; text is parsed by the jakarta.json (Parsson) parser. Only the members the project calls.
package oracle.sql.json;

import java.io.Reader;

import jakarta.json.Json;

public class OracleJsonFactory {

    /** A parser over JSON text. */
    public OracleJsonParser createJsonTextParser(Reader reader) {
        return new TextJson.Parser(Json.createParser(reader));
    }
}
