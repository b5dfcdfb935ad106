/*
 * Describes a subscription whose query text is the JSON string of the "payload" member of the
 * client's message. The whole message is kept as the query's payload, so queryId and payload stay
 * available later.
 */
package oracle.dbtools.websocket.baas;

import jakarta.json.JsonObject;

import java.sql.SQLException;

import oracle.dbtools.websocket.cqn.QueryInfo;

public class BAASQuery extends QueryInfo {

    BAASQuery(String schema, String sqlQuery, JsonObject sqlPayload) {
        super(schema, sqlQuery, sqlPayload);
    }

    public static class Builder extends QueryInfo.Builder {
        /**
         * The constructor is package-private, so builders are created only inside this package.
         */
        Builder(){}

        @Override
        public QueryInfo build() throws SQLException{
            String sqlString = buildQuery(sqlPayload);
            JsonObject jobj = (JsonObject) sqlPayload;
            return new BAASQuery(schema, sqlString, jobj);
        }

        @Override
        protected String buildQuery(Object object) throws SQLException {
        	// For a message such as {"queryId":3,"payload":{"a":1}}, the query text becomes
        	// {"a":1}.
        	JsonObject jobj = ((JsonObject)object).getJsonObject("payload");
            return jobj.toString();
        }
    }
}
